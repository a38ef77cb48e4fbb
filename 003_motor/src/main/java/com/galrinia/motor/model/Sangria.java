/*
 * Maps sangria rows tied to a cash register through idcaixa, with amount, description and creation
 * time. notificadoWhatsapp is a primitive boolean, so a new object starts as false. SangriaService
 * finds rows by that false flag together with a creation time on or after a given moment.
 */
package com.galrinia.motor.model;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "sangria")
@Data
public class Sangria {

    @Id
    @SequenceGenerator(name = "seq_sangria", sequenceName = "seq_sangria", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_sangria")
    @Column(name = "id", nullable = false)
    private Long id;

    @Column(name = "idcaixa")
    private Long idcaixa;

    @Column(name = "valor", precision = 20, scale = 5)
    private BigDecimal valor;

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "data_criacao")
    private LocalDateTime dataCriacao;

    @Column(name = "notificado_whatsapp")
    private boolean notificadoWhatsapp;
}
