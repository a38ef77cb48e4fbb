/*
 * Conditions plus price, discount and amount paid, all held as BigDecimal values.
 */
package com.galrinia.motor.integracao.scanntech.dto;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class Detalles {
    private Condiciones condiciones;
    /**
     * Typed as Object, so any structure can be held here.
     */
    private Object beneficios;
    private BigDecimal precio;
    private BigDecimal descuento;
    private BigDecimal paga;
}
