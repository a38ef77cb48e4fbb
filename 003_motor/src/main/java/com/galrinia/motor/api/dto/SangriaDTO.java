/*
 * Converts between a Sangria entity and this plain data object by copying the same six fields in
 * each direction. Each conversion creates a new object.
 */
package com.galrinia.motor.api.dto;

import com.galrinia.motor.model.Sangria;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class SangriaDTO {

    private Long id;
    private Long idcaixa;
    private BigDecimal valor;
    private String descricao;
    private boolean notificadoWhatsapp;
    private LocalDateTime dataCriacao;


    /**
     * Uses isNotificadoWhatsapp because the flag is a primitive boolean. A null entity argument
     * throws NullPointerException at the first getter.
     */
    public static SangriaDTO fromEntity(Sangria entity) {
        SangriaDTO dto = new SangriaDTO();
        dto.setId(entity.getId());
        dto.setIdcaixa(entity.getIdcaixa());
        dto.setValor(entity.getValor());
        dto.setDescricao(entity.getDescricao());
        dto.setDataCriacao(entity.getDataCriacao());
        dto.setNotificadoWhatsapp(entity.isNotificadoWhatsapp());
        return dto;
    }

    /**
     * The id is copied as well, so a DTO without an id yields an entity whose id is null.
     */
    public static Sangria toEntity(SangriaDTO dto) {
        Sangria entity = new Sangria();
        entity.setId(dto.getId());
        entity.setIdcaixa(dto.getIdcaixa());
        entity.setValor(dto.getValor());
        entity.setDescricao(dto.getDescricao());
        entity.setDataCriacao(dto.getDataCriacao());
        entity.setNotificadoWhatsapp(dto.isNotificadoWhatsapp());
        return entity;
    }
}
