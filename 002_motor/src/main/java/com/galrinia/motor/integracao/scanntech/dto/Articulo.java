/*
 * Article name and barcode, with Lombok-generated setters, equality and toString.
 */
package com.galrinia.motor.integracao.scanntech.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class Articulo {
    /**
     * Because these getters are written by hand, Lombok generates none of its own for these
     * fields.
     */
    public String getNombre() {
        return nombre;
    }

    public String getCodigoBarras() {
        return codigoBarras;
    }

    private String nombre;
    private String codigoBarras;
}
