/*
 * JPA entity for one amount received in a cash register session, linking a Caixa and a
 * TipoPagamento and keeping the customer's name. It is held in Hibernate's second-level cache with
 * nonstrict read-write.
 */
package com.galrinia.motor.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

import lombok.Data;

@Entity
@Table(name = "caixa_conta_receber")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
@Data
public class CaixaContaReceber implements Serializable {

    @Id
    @SequenceGenerator(name = "seq_caixa_conta_receber", sequenceName = "seq_caixa_conta_receber", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_caixa_conta_receber")
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "idtipo_pagamento")
    private TipoPagamento tipoPagamento;

    @ManyToOne
    @JoinColumn(name = "idcaixa")
    private Caixa caixa;

    /**
     * Starts at zero rather than null and is stored with scale 10, finer than the two-decimal
     * totals on Caixa.
     */
    @Column(name = "valor", precision = 20, scale = 10)
    private BigDecimal valor = BigDecimal.ZERO;

    /**
     * Both timestamps default to construction time; nothing here refreshes dataAlteracao on later
     * changes.
     */
    @Column(name = "data_criacao")
    private LocalDateTime dataCriacao = LocalDateTime.now();

    @Column(name = "data_alteracao")
    private LocalDateTime dataAlteracao = LocalDateTime.now();

    @Column(name = "nome_cliente")
    private String nomeCliente;
}
