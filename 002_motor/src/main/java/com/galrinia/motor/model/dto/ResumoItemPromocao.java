/*
 * Holds one item's promotion totals, with Lombok generating accessors and a builder. The all-args
 * constructor is package-private, so other packages must use the builder. It also estimates a
 * refund from the accepted quantity.
 */
package com.galrinia.motor.model.dto;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ResumoItemPromocao {

    private String codigoBarras;
    private String descricao;
    private String promocao;
    private BigDecimal quantidade;
    private long cupons;
    private BigDecimal total;
    private BigDecimal desconto;
    private BigDecimal descontoScanntech;
    private BigDecimal quantidadeAceita;
    private BigDecimal quantidadeNaoAceita;
    private long cuponsNaoAceitos;

    /**
     * Returns null when no per-unit amount is given; otherwise multiplies the accepted quantity by
     * it, e.g. 3 × 2.50 = 7.50.
     */
    public BigDecimal reembolsoEstimado(BigDecimal porUnidade) {
        return porUnidade == null ? null : quantidadeAceita.multiply(porUnidade);
    }
}
