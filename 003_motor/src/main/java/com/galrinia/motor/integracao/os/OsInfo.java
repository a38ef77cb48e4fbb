/*
 * Holds the fields of one OS and derives display strings from them, preferring osCliente over
 * nomeCliente for the client and a positive osNumero over vendaId for the number.
 */
package com.galrinia.motor.integracao.os;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * Dados de uma OS.
 */
@Data
public class OsInfo {

    private Long vendaId;
    private Long osId;
    private Integer osNumero;
    private String osEstado;
    private String nomeCliente;
    private String osCliente;
    private String osClienteTelefone;
    private String osEquipamento;
    private String osMarca;
    private String osModelo;
    private String osDefeito;
    private String osSolucao;
    private String osNomeTecnico;
    private BigDecimal valor;
    private LocalDateTime dataVenda;

    // ── Helpers ───────────────────────────────────────────────────

    /** Nome do cliente para exibição (fallback: nomeCliente). */
    public String clienteEfetivo() {
        if (osCliente != null && !osCliente.isEmpty()) return osCliente;
        if (nomeCliente != null && !nomeCliente.isEmpty()) return nomeCliente;
        // When both names are null or empty, the result is an empty string, never null.
        return "";
    }

    /** Número da OS para exibição. */
    public String numOsStr() {
        // Zero or negative osNumero counts as absent, so osNumero 0 with vendaId 57 gives "57",
        // and with neither set the result is "?".
        if (osNumero != null && osNumero > 0) return String.valueOf(osNumero);
        if (vendaId != null) return String.valueOf(vendaId);
        return "?";
    }
}
