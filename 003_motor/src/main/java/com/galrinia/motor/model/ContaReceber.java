/*
 * Maps conta_receber: a receivable that keeps the customer id, name and phone in its own columns.
 * It also holds description, amount, state, due date and WhatsApp notification date. Ids come one
 * at a time from seq_conta_receber.
 */
package com.galrinia.motor.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "conta_receber")
@Data
public class ContaReceber {

    @Id
    @SequenceGenerator(name = "seq_conta_receber", sequenceName = "seq_conta_receber", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_conta_receber")
    @Column(name = "id", nullable = false)
    private Long id;

    /**
     * This is a plain column, not a relation to Cliente, so loading a receivable never joins or
     * fetches the customer.
     */
    @Column(name = "idcliente")
    private Long clienteId;

    @Column(name = "nome_cliente")
    private String nome;

    @Column(name = "celular_cliente")
    private String celular;

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "valor", precision = 20, scale = 5)
    private BigDecimal valor;

    @Column(name = "estado")
    private String estado;

    @Column(name = "data_vencimento")
    private LocalDate vencimento;

    @Column(name = "notificado_whatsapp_data")
    private LocalDate notificadoPeloWhatsAppData;
}
