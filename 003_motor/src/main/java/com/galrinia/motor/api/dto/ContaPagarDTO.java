/*
 * Copies a ContaPagar into the API shape, renaming two fields on the way: dataVencimento becomes
 * vencimento and notificadoPeloWhatsAppData becomes dataNotificado. Callers read them under these
 * names, and fromEntity throws on a null entity.
 */
package com.galrinia.motor.api.dto;

import com.galrinia.motor.model.ContaPagar;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ContaPagarDTO {
    private Long id;
    private String descricao;
    private BigDecimal valor;
    private String estado;
    private LocalDate vencimento;
    private LocalDate dataNotificado;

    public static ContaPagarDTO fromEntity(ContaPagar entity) {
        ContaPagarDTO dto = new ContaPagarDTO();
        dto.setId(entity.getId());
        dto.setDescricao(entity.getDescricao());
        dto.setValor(entity.getValor());
        dto.setEstado(entity.getEstado());
        dto.setVencimento(entity.getDataVencimento());
        dto.setDataNotificado(entity.getNotificadoPeloWhatsAppData());
        return dto;
    }
}
