package com.galrinia.motor.integracao.dto.envio;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Data;

/**
 * Body para criar uma nova instância dedicada a uma empresa.
 */
@Data
@Builder
public class CreateInstanceRequest {

    @JsonProperty("instanceName")
    private String instanceName;

    @JsonProperty("token")
    private String token;

    @JsonProperty("qrcode")
    private boolean qrcode;

    @JsonProperty("integration")
    private String integration;
}
