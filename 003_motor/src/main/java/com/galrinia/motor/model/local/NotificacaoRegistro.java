/*
 * JPA entity for table notificacao_registro, whose unique constraint on tipo, ref_id and estado
 * makes the database reject a second row for the same type, reference and state. Lombok supplies
 * the accessors, equals/hashCode, toString, the constructors and a builder.
 */
package com.galrinia.motor.model.local;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Registro de notificações já enviadas, único por tipo, referência e estado.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@lombok.Builder
@Entity
@Table(name = "notificacao_registro", uniqueConstraints = {
        @UniqueConstraint(name = "uk_notif_tipo_ref_estado", columnNames = { "tipo", "ref_id", "estado" })
})
public class NotificacaoRegistro
{
    // The database identity column assigns this on insert.
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** Tipo da notificação. */
    @Column(name = "tipo", length = 30, nullable = false)
    private String tipo;

    /** ID da referência. */
    @Column(name = "ref_id", nullable = false)
    private Long refId;

    /** Estado da referência. */
    @Column(name = "estado", length = 30, nullable = false)
    private String estado;

    // Unlike tipo, refId and estado, this is not required, so a row can be saved without a send
    // time.
    @Column(name = "dt_envio")
    private LocalDateTime dtEnvio;
}
