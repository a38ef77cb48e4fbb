package com.galrinia.motor.model.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

/** Totais de fechamento calculados por caixa e data. */
public interface FechamentoCalculadoDTO {
    Integer getNumero();
    LocalDate getData();
    Long getQuantidade();
    Long getQuantidadeCanceladas();
    BigDecimal getTotal();
    BigDecimal getTotalCancelado();
}
