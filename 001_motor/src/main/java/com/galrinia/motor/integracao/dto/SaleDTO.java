package com.galrinia.motor.integracao.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/** Venda enviada ao Moeda Clip; externalId é o id da venda no PDV. */
@Data
public class SaleDTO {
    private String externalId;
    private String soldAt;
    private String status;
    private BigDecimal total;
    private BigDecimal discount;
    private String customer;
    private List<SaleItemDTO> items = new ArrayList<>();
    private List<SalePaymentDTO> payments = new ArrayList<>();
}
