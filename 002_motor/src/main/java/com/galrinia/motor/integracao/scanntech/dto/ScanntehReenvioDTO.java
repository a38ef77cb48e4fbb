package com.galrinia.motor.integracao.scanntech.dto;

import java.time.LocalDate;

import lombok.Data;

/**
 * Solicitação de reenvio da Scanntech (tipo MOVIMIENTOS ou CIERRES_DIARIOS); codigoCaja nulo = todos os caixas.
 */
@Data
public class ScanntehReenvioDTO {
    private Integer codigoCaja;
    private LocalDate fecha;
    private String tipo;
}
