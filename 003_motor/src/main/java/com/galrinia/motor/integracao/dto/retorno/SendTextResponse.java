package com.galrinia.motor.integracao.dto.retorno;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

/**
 * Resposta do envio de texto; só é registrada no log.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendTextResponse {
    private Map<String, Object> key;
    private String status;
}
