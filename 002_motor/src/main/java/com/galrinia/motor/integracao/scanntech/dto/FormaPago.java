/*
 * A payment form: numeric type code, description, currency code and a list of strings in bines.
 */
package com.galrinia.motor.integracao.scanntech.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class FormaPago {

    private int codigoTipoPago;
    private String descripcion;
    private String codigoMoneda;
    private List<String> bines;
}
