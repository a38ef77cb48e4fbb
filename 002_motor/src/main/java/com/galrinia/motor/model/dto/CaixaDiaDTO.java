/*
 * Read-only pair of a caixa numero and a date.
 */
package com.galrinia.motor.model.dto;

import java.time.LocalDate;

public interface CaixaDiaDTO {

    Integer getNumero();

    LocalDate getData();
}
