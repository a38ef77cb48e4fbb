/*
 * Reply of the ping call; unknown fields are ignored, and unparsable 2xx bodies raise
 * MoedaClipException.
 */
package com.galrinia.motor.integracao.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PingResponse {
    private boolean ok;
    private String company;
    private String serverTime;
    private String error;
    private String message;
}
