/*
 * Maps each row of the produto table to a serializable JPA entity: a sequence-generated id, a
 * codigo, and a group of promotion columns holding an id, boolean kind and activity flags, and
 * decimal amounts. Lombok generates the accessors, equals, hashCode and toString from the fields.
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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok's equals and hashCode use every instance field, id included, so the hash of a new
 * instance changes once persisting assigns its id.
 */
@Entity
@Table(name = "produto")
@EqualsAndHashCode
@ToString
public class Produto implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    @Id
    @SequenceGenerator(name = "seq_produto", sequenceName = "seq_produto",  allocationSize = 1 )
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_produto")
    @Column(name = "id", nullable = false)
    @Getter @Setter private Long id;
    
    @Column(name = "scanntech_idpromocao")
    @Getter @Setter private Long scanntech_idpromocao;
    
    @Column(name = "codigo")
    @Getter @Setter private String codigo;
    
    @Column(name = "scanntech_promocao_ativa")
    @Getter @Setter private boolean scanntech_promocao_ativa = false;
    
    @Column(name = "scanntech_promocao_leve_pague")
    @Getter @Setter private boolean scanntech_promocao_leve_pague = false;
    
    @Column(name = "scanntech_promocao_preco_fixo")
    @Getter @Setter private boolean scanntech_promocao_preco_fixo = false;
    
    @Column(name = "scanntech_promocao_porcentagem")
    @Getter @Setter private boolean scanntech_promocao_porcentagem = false;
    
    @Column(name = "scanntech_promocao_pagamento")
    @Getter @Setter private boolean scanntech_promocao_pagamento = false;
    
    /**
     * Precision 20 with scale 10 allows ten digits on each side of the point, e.g.
     * 1234567890.0123456789; starting at ZERO stores 0 rather than null when unset.
     */
    @Column(name = "scanntech_promocao_preco", precision = 20, scale = 10)
    @Getter @Setter private BigDecimal scanntech_promocao_preco = BigDecimal.ZERO;
    
    @Column(name = "scanntech_promocao_leva", precision = 20, scale = 10)
    @Getter @Setter private BigDecimal scanntech_promocao_leva = BigDecimal.ZERO;
    
    @Column(name = "scanntech_promocao_paga", precision = 20, scale = 10)
    @Getter @Setter private BigDecimal scanntech_promocao_paga = BigDecimal.ZERO;
    
    @Column(name = "scanntech_promocao_desconto_percentual", precision = 20, scale = 10)
    @Getter @Setter private BigDecimal scanntech_promocao_desconto_percentual = BigDecimal.ZERO;
    
    @Column(name = "scanntech_promocao_combos", precision = 20, scale = 10)
    @Getter @Setter private BigDecimal scanntech_promocao_combos = BigDecimal.ZERO;
}
