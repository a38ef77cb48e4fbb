package com.galrinia.motor.integracao.dto.retorno;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

/**
 * Resposta da criação de instância; só é registrada no log.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateInstanceResponse {
    private Map<String, Object> instance;
}
