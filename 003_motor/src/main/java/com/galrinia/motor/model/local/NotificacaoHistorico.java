/*
 * JPA entity for table notificacao_historico that stores one notification record: its type,
 * reference id, destination number, message body, timestamp, success flag and error text. Lombok
 * generates the accessors, equals/hashCode, toString, the constructors and a builder.
 */
package com.galrinia.motor.model.local;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Histórico das mensagens enviadas.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@lombok.Builder
@Entity
@Table(name = "notificacao_historico")
public class NotificacaoHistorico
{
    /**
     * The database identity column assigns this on insert, so it is null on objects built before
     * saving.
     */
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Tipo/categoria da notificação.
     */
    @Column(name = "tipo", length = 40, nullable = false)
    private String tipo;

    /**
     * ID da referência.
     */
    @Column(name = "ref_id")
    private Long refId;

    @Column(name = "numero_destino", length = 30)
    private String numeroDestino;

    @Lob
    @Column(name = "mensagem")
    private String mensagem;

    /**
     * The Java name dataHora maps to column dt_envio, and it is required, so it must be set before
     * saving.
     */
    @Column(name = "dt_envio", nullable = false)
    private LocalDateTime dataHora;

    /**
     * Primitive, so an unset value is saved as false rather than null.
     */
    @Column(name = "sucesso", nullable = false)
    private boolean sucesso;

    /**
     * The column holds at most 2000 characters.
     */
    @Column(name = "erro", length = 2000)
    private String erro;
}
