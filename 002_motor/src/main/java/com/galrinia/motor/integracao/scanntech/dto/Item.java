/*
 * A BigDecimal quantity together with a list of articles, with Lombok-generated accessors,
 * equality and toString.
 */
package com.galrinia.motor.integracao.scanntech.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class Item {
    private BigDecimal cantidad;
    private List<Articulo> articulos;
}
