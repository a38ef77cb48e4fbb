/*
 * Conditions made of item groups and accepted payment forms.
 */
package com.galrinia.motor.integracao.scanntech.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class Condiciones {

    private List<Item> items;
    /**
     * Starts as an empty list, unlike items, which stays null until set.
     */
    private List<FormaPago> formasPago = new ArrayList<>();
}
