/*
 * JPA entity for the produto_estoque table. It holds the current, maximum and minimum stock
 * quantities. Produto reaches it through its one-to-one estoque field, and this class keeps no
 * reference back.
 */
package com.galrinia.motor.model;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "produto_estoque")
public class ProdutoEstoque implements Serializable {

    @Id
    @SequenceGenerator(name = "seq_produto_estoque", sequenceName = "seq_produto_estoque", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_produto_estoque")
    @Column(name = "id")
    private Long id;

    /**
     * All three quantities default to zero, which satisfies their non-null columns. They allow 20
     * digits with 5 decimal places, so fractional quantities fit.
     */
    @Column(name = "estoque", nullable = false, precision = 20, scale = 5)
    private BigDecimal estoque = BigDecimal.ZERO;

    @Column(name = "estoque_maximo", nullable = false, precision = 20, scale = 5)
    private BigDecimal estoqueMaximo = BigDecimal.ZERO;

    @Column(name = "estoque_minimo", nullable = false, precision = 20, scale = 5)
    private BigDecimal estoqueMinimo = BigDecimal.ZERO;
}
