/*
 * Flattens a Produto and its optional stock record into one object, with Lombok @Data generating
 * the getters, setters, equals and toString. The three stock figures fall back to zero when the
 * product has no stock record, and extra accessor methods pass them through CampoUtil.DF2Exato.
 */
package com.galrinia.motor.api.dto;

import com.galrinia.motor.model.Produto;
import com.galrinia.motor.util.CampoUtil;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ProdutoComEstoqueDTO {
    private Long id;
    private String descricao;
    private BigDecimal venda;
    private BigDecimal custo;
    private String codigo;
    private LocalDate dataNotificacao;
    /**
     * The constructor overwrites these initial zeros. A non-null stock record whose own value is
     * null still leaves null here.
     */
    private BigDecimal estoque=BigDecimal.ZERO;
    private BigDecimal estoqueMaximo=BigDecimal.ZERO;
    private BigDecimal estoqueMinimo=BigDecimal.ZERO;

    public ProdutoComEstoqueDTO(Produto produto) {
        this.id = produto.getId();
        this.descricao = produto.getDescricao();
        this.venda = produto.getVenda();
        this.dataNotificacao = produto.getDataNotificado();
        this.custo = produto.getCusto();
        this.codigo =  produto.getCodigo();
        // Each of the three lines repeats the null check on getEstoque(), so a product without a
        // stock record gets BigDecimal.ZERO for estoque, estoqueMaximo and estoqueMinimo.
        this.estoque = produto.getEstoque() != null ? produto.getEstoque().getEstoque() : BigDecimal.ZERO;
        this.estoqueMaximo = produto.getEstoque() != null ? produto.getEstoque().getEstoqueMaximo() : BigDecimal.ZERO;
        this.estoqueMinimo = produto.getEstoque() != null ? produto.getEstoque().getEstoqueMinimo() : BigDecimal.ZERO;
    }

    /**
     * This method is separate from the Lombok getEstoque getter, which returns the raw field; this
     * one returns the field after CampoUtil.DF2Exato.
     */
    public BigDecimal estoque() {

        return CampoUtil.DF2Exato(this.estoque);
    }

    public BigDecimal estoqueMaximo() {

        return CampoUtil.DF2Exato(this.estoqueMaximo);
    }

    public BigDecimal estoqueMinimo() {

        return CampoUtil.DF2Exato(this.estoqueMinimo);
    }
}
