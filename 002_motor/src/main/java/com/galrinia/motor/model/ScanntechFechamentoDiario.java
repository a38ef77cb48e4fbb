/*
 * Lombok-generated data record of one register's daily closing for the Scanntech API, keyed by
 * register number and date, holding a status from the constants below, counts and totals,
 * attempts, HTTP status, message and timestamps; mesmosTotais checks stored figures against newly
 * computed ones.
 */
package com.galrinia.motor.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Status de envio do fechamento diario por caixa/dia na API Scanntech.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScanntechFechamentoDiario {

    /**
     * Status values are plain strings stored in the status field; the class itself does not
     * restrict status to them.
     */
    public static final String PENDENTE = "PENDENTE";
    public static final String ENVIADO = "ENVIADO";
    public static final String ERRO = "ERRO";
    public static final String SEM_VENDAS = "SEM_VENDAS";

    private Integer numeroCaixa;
    private LocalDate data;
    private String status;
    private Integer quantidade;
    private Integer quantidadeCanceladas;
    private BigDecimal total;
    private BigDecimal totalCancelado;
    private int tentativas;
    private Integer statusHttp;
    private String mensagem;
    private LocalDateTime atualizadoEm;
    private LocalDateTime enviadoEm;

    public boolean mesmosTotais(int quantidade, int quantidadeCanceladas,
                                BigDecimal total, BigDecimal totalCancelado) {
        // compareTo ignores scale, so 10.0 and 10.00 match; a null stored count or total never
        // matches.
        return Objects.equals(this.quantidade, quantidade)
                && Objects.equals(this.quantidadeCanceladas, quantidadeCanceladas)
                && this.total != null && this.total.compareTo(total) == 0
                && this.totalCancelado != null && this.totalCancelado.compareTo(totalCancelado) == 0;
    }
}
