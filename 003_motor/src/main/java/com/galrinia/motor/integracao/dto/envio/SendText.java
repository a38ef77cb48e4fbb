package com.galrinia.motor.integracao.dto.envio;

import lombok.Data;

/**
 * Corpo do envio de texto: {"number", "text", "delay"}.
 */
@Data
public class SendText {
    private String number;
    private String text;
    private int delay;
}
