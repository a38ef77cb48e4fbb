/*
 * One entry in a SaleDTO's items list, serialized by Jackson under these field names in the sales
 * POST.
 */
package com.galrinia.motor.integracao.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class SaleItemDTO {
    private String productCode;
    private String productName;
    private String sectorName;
    private BigDecimal quantity;
    private BigDecimal unitPrice;
    private BigDecimal total;
    private BigDecimal unitCost;
    private String status;
}
