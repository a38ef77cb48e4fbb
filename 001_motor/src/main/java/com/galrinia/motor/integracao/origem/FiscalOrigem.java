/*
 * Holds one fiscal document read from the source system (sale id, number, model, key, issue time)
 * and maps its source state text to the lowercase status value the integration sends.
 */
package com.galrinia.motor.integracao.origem;

import java.time.LocalDateTime;

import lombok.Data;

/** Documento fiscal origem + o status Moeda Clip já traduzido. */

@Data
public class FiscalOrigem {
    private Long idVenda;
    private String estadoOrigem;
    private String numero;
    private String modelo;
    private String chave;
    private LocalDateTime dataEmissao;

    public String getStatusMoedaClip() {
        // A null state becomes the empty string and falls to the default; matching ignores case,
        // so "autorizada" still yields "authorized".
        String s = estadoOrigem != null ? estadoOrigem.toUpperCase() : "";
        switch (s) {
            case "AUTORIZADA":
                return "authorized";
            case "CANCELADA":
                return "canceled";
            case "PENDENTE":
            case "PROCESSAMENTO":
            case "PROCESSADA":
                return "pending";
            default:
                // Qualquer outro estado → mei
                return "mei";
        }
    }
}
