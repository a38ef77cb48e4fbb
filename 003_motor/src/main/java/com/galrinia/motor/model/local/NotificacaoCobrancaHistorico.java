/*
 * JPA entity for one row of notificacao_cobranca_historico, a log of a charge notice about a
 * receivable: who was notified and at which phone, the account, due date, amount and days overdue,
 * when the notice went out, whether a Pix was sent, its origin and a note. Lombok adds accessors,
 * equals, hashCode, toString, a builder and both constructors, the no-argument one serving JPA.
 */
package com.galrinia.motor.model.local;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "notificacao_cobranca_historico")
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class NotificacaoCobrancaHistorico {

    /**
     * With IDENTITY, id stays null until the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "cliente_id")
    private Long clienteId;

    @Column(name = "cliente_nome", length = 200)
    private String clienteNome;

    @Column(name = "telefone", length = 30)
    private String telefone;

    @Column(name = "conta_receber_id")
    private Long contaReceberId;

    @Column(name = "conta_descricao", length = 300)
    private String contaDescricao;

    @Column(name = "data_vencimento")
    private LocalDate dataVencimento;

    @Column(name = "valor", precision = 15, scale = 2)
    private BigDecimal valor;

    @Column(name = "dias_atraso")
    private Long diasAtraso;

    /**
     * The day of the notice and its full timestamp are kept in separate columns.
     */
    @Column(name = "data_notificacao")
    private LocalDate dataNotificacao;

    @Column(name = "data_hora_notificacao")
    private LocalDateTime dataHoraNotificacao;

    @Column(name = "pix_enviado")
    private Boolean pixEnviado;

    @Column(name = "origem", length = 20)
    private String origem;

    @Column(name = "observacao", length = 500)
    private String observacao;
}
