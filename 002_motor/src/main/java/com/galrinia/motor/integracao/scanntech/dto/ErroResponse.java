package com.galrinia.motor.integracao.scanntech.dto;

import lombok.Data;

/**
 * Corpo de erro devolvido pela Scanntech: {"message": "..."}.
 */
@Data
public class ErroResponse {
    private String message;
}
