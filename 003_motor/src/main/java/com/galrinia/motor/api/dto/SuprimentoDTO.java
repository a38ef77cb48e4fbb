/*
 * Carries a Suprimento's fields between the API and the model, with Lombok generating accessors,
 * toString, and equals and hashCode over all six fields. fromEntity and toEntity copy the same six
 * fields in opposite directions, so a round trip keeps every value. A field added to one side must
 * be added to both methods.
 */
package com.galrinia.motor.api.dto;

import com.galrinia.motor.model.Suprimento;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * DTO de transporte para {@link com.galrinia.motor.model.Suprimento}.
 *
 * <p>Conversão feita por métodos estáticos.</p>
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SuprimentoDTO {

    private Long id;

    private Long idcaixa;

    private BigDecimal valor;

    private String descricao;

    private boolean notificadoWhatsapp;

    private LocalDateTime dataCriacao;

    /**
     * The entity must not be null, since its first getter is called straight away.
     */
    public static SuprimentoDTO fromEntity(Suprimento entity) {
        SuprimentoDTO dto = new SuprimentoDTO();
        dto.setId(entity.getId());
        dto.setIdcaixa(entity.getIdcaixa());
        dto.setValor(entity.getValor());
        dto.setDescricao(entity.getDescricao());
        dto.setDataCriacao(entity.getDataCriacao());
        dto.setNotificadoWhatsapp(entity.isNotificadoWhatsapp());
        return dto;
    }

    /**
     * The new entity takes whatever id the DTO holds, including null.
     */
    public static Suprimento toEntity(SuprimentoDTO dto) {
        Suprimento entity = new Suprimento();
        entity.setId(dto.getId());
        entity.setIdcaixa(dto.getIdcaixa());
        entity.setValor(dto.getValor());
        entity.setDescricao(dto.getDescricao());
        entity.setDataCriacao(dto.getDataCriacao());
        entity.setNotificadoWhatsapp(dto.isNotificadoWhatsapp());
        return entity;
    }
}
