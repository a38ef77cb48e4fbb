package com.galrinia.motor.integracao.dto.retorno;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Estado de conexão da instância: {"instance": {"instanceName", "state": "open|close|connecting"}}.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectionStateResponse {

    private Instancia instance;
    private String state;

    /** Estado da raiz, ou o da instância quando a raiz não traz. */
    public String getState() {
        return state != null ? state : (instance != null ? instance.getState() : null);
    }

    public boolean isConnected() {
        return "open".equalsIgnoreCase(getState());
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Instancia {
        private String instanceName;
        private String state;
    }
}
