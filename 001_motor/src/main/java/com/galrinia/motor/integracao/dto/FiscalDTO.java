package com.galrinia.motor.integracao.dto;

import lombok.Data;

/** Documento fiscal de uma venda; externalId é o id da venda no PDV. */
@Data
public class FiscalDTO {
    private String externalId;
    private String status;
    private String model;
    private String number;
    private String key;
    private String issuedAt;
}
