package com.galrinia.motor.integracao.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/** Retorno dos envios em lote; notFound = fiscais cuja venda o Moeda Clip não tem. */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class IngestResponse {
    private boolean ok;
    private String error;
    private Integer received;
    private Integer created;
    private Integer updated;
    private Integer notFound;
}
