package com.galrinia.motor.integracao.dto.retorno;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resposta da consulta de instâncias do Evolution API.
 *
 * Os campos da raiz que não são mapeados são capturados via @JsonAnySetter
 * e navegados de forma defensiva no getInstanceName().
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FetchInstanceResponse {

    private static final Logger log = LoggerFactory.getLogger(FetchInstanceResponse.class);

    @JsonProperty("instance")
    private InstanceInfo instance;

    @JsonProperty("connectionStatus")
    private String connectionStatus;

    @JsonProperty("ownerJid")
    private String ownerJid;

    /**
     * Captura campos raiz dinâmicos para suportar respostas que trazem o nome
     * na raiz ou em campos variados como "name", "id", "instance_name".
     */
    private final Map<String, Object> extraFields = new HashMap<>();

    @JsonAnySetter
    public void setExtraField(String key, Object value) {
        extraFields.put(key, value);
    }

    /**
     * Retorna o nome da instância WhatsApp.
     * Navega em três níveis de fallback:
     *   1. instance.instanceName
     *   2. instance.name
     *   3. Campos raiz (instanceName, name, instance_name, id)
     */
    public String getInstanceName() {
        // 1. Estrutura aninhada: instance.instanceName
        if (instance != null) {
            if (instance.getInstanceName() != null && !instance.getInstanceName().trim().isEmpty())
                return instance.getInstanceName();
            // 2. Variação: instance.name
            if (instance.getName() != null && !instance.getName().trim().isEmpty())
                return instance.getName();
        }
        // 3. Campos raiz
        for (String key : new String[]{"instanceName", "name", "instance_name", "id"}) {
            Object v = extraFields.get(key);
            if (v != null && !v.toString().trim().isEmpty()) return v.toString();
        }

        // Log para diagnóstico quando não encontrar
        if (!extraFields.isEmpty()) {
            log.warn("[FetchInstance] Nome nao encontrado. Campos raiz disponiveis: {}", extraFields);
        }
        return null;
    }

    /** Status da conexão. */
    public String getStatus() {
        if (instance != null && instance.getStatus() != null) return instance.getStatus();
        if (connectionStatus != null) return connectionStatus;
        Object v = extraFields.get("status");
        return v != null ? v.toString() : null;
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstanceInfo {

        @JsonProperty("instanceName")
        private String instanceName;

        @JsonProperty("name")
        private String name;

        @JsonProperty("status")
        private String status;

        @JsonProperty("profileName")
        private String profileName;
    }
}
