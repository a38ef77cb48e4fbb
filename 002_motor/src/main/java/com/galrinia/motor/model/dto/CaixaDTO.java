/*
 * Read-only view of one caixa: codigo, dfechamento, and counts and totals for fechadas and
 * canceladas.
 */
package com.galrinia.motor.model.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

public interface CaixaDTO {

    public Long getCodigo();

    public BigDecimal getVfechadas();

    public BigDecimal getVcanceladas();

    public Long getQfechadas();

    public Long getQcanceladas();

    LocalDate getDfechamento();
}
