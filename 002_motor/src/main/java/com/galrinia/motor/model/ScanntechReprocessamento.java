/*
 * Lombok-generated data record of one Scanntech reprocessing run: when and by whom it ran, its
 * mode, the date range, how many sales and closings it covered, and free-text fields.
 */
package com.galrinia.motor.model;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Historico de reprocessamentos Scanntech.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScanntechReprocessamento {

    /**
     * Mode values are plain strings kept in modo; nothing here checks that modo is one of them.
     */
    public static final String MODO_SELECIONADAS = "SELECIONADAS";
    public static final String MODO_PERIODO_PENDENCIAS = "PERIODO_PENDENCIAS";
    public static final String MODO_PERIODO_COMPLETO = "PERIODO_COMPLETO";
    public static final String MODO_FECHAMENTOS = "FECHAMENTOS";
    public static final String MODO_TUDO_NAO_ACEITO = "TUDO_NAO_ACEITO";

    private Long id;
    private LocalDateTime dataHora;
    private String modo;
    private LocalDate dataInicio;
    private LocalDate dataFim;
    private int qtdVendas;
    private int qtdFechamentos;
    private String vendas;
    private String usuario;
    private String observacao;
}
