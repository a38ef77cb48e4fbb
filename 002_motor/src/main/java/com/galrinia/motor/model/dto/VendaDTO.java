/*
 * Carries sale totals and counts, with Lombok generating accessors, a builder and both
 * constructors; aggregation merges two instances.
 */
package com.galrinia.motor.model.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class VendaDTO {

    private Integer codigo;
    private BigDecimal total;
    private BigDecimal totalCancelada;
    private int quantidade;
    private int quantidadeCancelada;
    private LocalDate dataVenda;
    private boolean cancelada;
    private boolean sincronizada;

    /**
     * Adds entrada's totals and counts into inicial, then returns inicial itself, so the method
     * can serve as a reduce accumulator. Both total fields must be non-null on each side. The
     * code, date and flags keep inicial's values.
     */
    public static VendaDTO aggregation(VendaDTO inicial, VendaDTO entrada) {
        inicial.setTotal(inicial.getTotal().add(entrada.getTotal()));
        inicial.setTotalCancelada(inicial.getTotalCancelada().add(entrada.getTotalCancelada()));
        inicial.setQuantidade(inicial.getQuantidade() + entrada.getQuantidade());
        inicial.setQuantidadeCancelada(inicial.getQuantidadeCancelada() + entrada.getQuantidadeCancelada());
        return inicial;
    }
}
