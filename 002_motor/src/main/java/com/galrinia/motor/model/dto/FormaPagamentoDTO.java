package com.galrinia.motor.model.dto;

/** Projeção de formas de pagamento. */
public interface FormaPagamentoDTO {

    /** Identificador local da forma de pagamento. */
    Long getId();

    /** Nome da forma de pagamento. */
    String getNome();

    /** Código do meio de pagamento no Scanntech. */
    Long getCodigoScanntech();
}
