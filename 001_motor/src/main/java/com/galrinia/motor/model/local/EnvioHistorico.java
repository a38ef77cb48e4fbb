/*
 * Maps the envio_historico table, one row per send to the GalriNia API, recording what was sent,
 * what came back, when, and whether it worked. Lombok supplies accessors, both constructors and a
 * builder.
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
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Registro de cada envio à API GalriNia.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@EqualsAndHashCode
@Entity
@Table(name = "envio_historico")
public class EnvioHistorico {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The builder leaves unset fields null, so tipo and dataHora must be given or the not-null
     * insert fails.
     */
    @Column(name = "tipo", length = 40, nullable = false)
    private String tipo;

    @Column(name = "ref_id")
    private Long refId;

    @Column(name = "qtd_vendas")
    private Integer qtdVendas;

    /**
     * Large-object columns, so full payloads and responses are not limited by a column length.
     */
    @Lob
    @Column(name = "payload")
    private String payload;            // conteúdo enviado

    @Lob
    @Column(name = "resposta")
    private String resposta;           // resposta recebida

    @Column(name = "dt_envio", nullable = false)
    private LocalDateTime dataHora;

    /**
     * Primitive, so a value the builder never sets is false.
     */
    @Column(name = "sucesso", nullable = false)
    private boolean sucesso;

    @Column(name = "erro", length = 2000)
    private String erro;
}
