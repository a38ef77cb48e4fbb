/*
 * Read-only view linking a venda to a caixa codigo and dfechamento, with its fechada and cancelada
 * flags.
 */
package com.galrinia.motor.model.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

public interface CaixaFechamentoDTO {

    Long getVenda();

    Long getCodigo();

    LocalDate getDfechamento();

    BigDecimal getVfechadas();

    boolean isFechada();

    boolean isCancelada();

}
