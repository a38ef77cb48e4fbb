/*
 * Copies a ContaReceber into the API shape. The customer name and phone come from the columns
 * stored on the receivable itself, not from a lookup of Cliente. Due date and notification date
 * are renamed to vencimento and dataNotificado, as in ContaPagarDTO. fromEntity throws on a null
 * entity.
 */
package com.galrinia.motor.api.dto;

import com.galrinia.motor.model.ContaReceber;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ContaReceberDTO {
    private Long id;
    private Long clienteId;
    private String nome;
    private String celular;
    private String descricao;
    private BigDecimal valor;
    private String estado;
    private LocalDate vencimento;
    private LocalDate dataNotificado;

    public static ContaReceberDTO fromEntity(ContaReceber entity) {
        ContaReceberDTO dto = new ContaReceberDTO();
        dto.setId(entity.getId());
        dto.setClienteId(entity.getClienteId());
        dto.setNome(entity.getNome());
        dto.setCelular(entity.getCelular());
        dto.setDescricao(entity.getDescricao());
        dto.setValor(entity.getValor());
        dto.setEstado(entity.getEstado());
        dto.setVencimento(entity.getVencimento());
        dto.setDataNotificado(entity.getNotificadoPeloWhatsAppData());
        return dto;
    }
}
