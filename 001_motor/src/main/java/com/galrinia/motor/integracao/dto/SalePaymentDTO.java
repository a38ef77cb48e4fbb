/*
 * One entry in a SaleDTO's payments list: method and amount.
 */
package com.galrinia.motor.integracao.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class SalePaymentDTO {
    private String methodName;
    private BigDecimal amount;
}
