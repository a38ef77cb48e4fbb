/*
 * Maps one item line of a sale: description, quantity and processed total, with quantity and total
 * declared at precision 20 and scale 5. Ids come one at a time from seq_venda_produto.
 */
package com.galrinia.motor.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "venda_produto")
@Data
public class VendaProduto {

    @Id
    @SequenceGenerator(name = "seq_venda_produto", sequenceName = "seq_venda_produto", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_venda_produto")
    @Column(name = "id", nullable = false)
    private Long id;

    /**
     * This side owns the foreign key idvenda. It is omitted from JSON, and it is excluded from
     * toString, equals and hashCode so those methods do not walk back into Venda.
     */
    @ManyToOne
    @JoinColumn(name = "idvenda")
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private Venda venda;

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "quantidade", precision = 20, scale = 5)
    private BigDecimal quantidade;

    /**
     * The field total maps column valor_total_processado.
     */
    @Column(name = "valor_total_processado", precision = 20, scale = 5)
    private BigDecimal total;
}
