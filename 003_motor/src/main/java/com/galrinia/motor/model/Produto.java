/*
 * JPA entity for the produto table with Lombok-generated accessors. Each product points to one
 * ProdutoEstoque row through the idproduto_estoque column and carries a sale price, a cost price
 * and WhatsApp stock-notification settings.
 */
package com.galrinia.motor.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "produto")
public class Produto implements Serializable {

    /**
     * The id comes from seq_produto, one value per insert, and the column is declared non-null.
     */
    @Id
    @SequenceGenerator(name = "seq_produto", sequenceName = "seq_produto", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_produto")
    @Column(name = "id", nullable = false)
    private Long id;

    @Column(name = "ativo")
    private boolean ativo;

    /**
     * No cascade is declared, so the ProdutoEstoque must be persisted on its own; saving a Produto
     * does not save it.
     */
    @OneToOne
    @JoinColumn(name = "idproduto_estoque")
    private ProdutoEstoque estoque;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "descricao")
    private String descricao;

    /**
     * Both prices default to zero, which satisfies their non-null columns. Each holds up to 20
     * digits, 5 of them after the decimal point.
     */
    @Column(name = "preco_venda", nullable = false, precision = 20, scale = 5)
    private BigDecimal venda = BigDecimal.ZERO;

    @Column(name = "preco_custo", nullable = false, precision = 20, scale = 5)
    private BigDecimal custo = BigDecimal.ZERO;

    @Column(name = "notificar_estoque_whatsapp")
    private boolean notificarEstoqueWhatsapp;

    /**
     * Holds a calendar date with no time of day.
     */
    @Column(name = "notificado_estoque_whatsapp_data")
    private LocalDate dataNotificado;
}
