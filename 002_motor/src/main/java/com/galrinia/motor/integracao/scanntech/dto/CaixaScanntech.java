/*
 * Daily sales summary: one date with net sales, cancellation amounts and their counts, buildable
 * through the Lombok builder or either constructor.
 */
package com.galrinia.motor.integracao.scanntech.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@ToString
@AllArgsConstructor
@EqualsAndHashCode
@NoArgsConstructor
public class CaixaScanntech {
    private LocalDate fechaVentas;
    /**
     * When left unset in the builder, these amounts stay null while the int counts default to
     * zero.
     */
    private BigDecimal montoVentaLiquida;
    private BigDecimal montoCancelaciones;
    private int cantidadMovimientos;
    private int cantidadCancelaciones;

}
