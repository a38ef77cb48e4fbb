package com.galrinia.motor.integracao.dto.retorno;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * QR Code de conexão da instância: imagem PNG em base64 (pode vir com o prefixo data:image/png;base64,).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectQrResponse {
    private String base64;
    private String code;
}
