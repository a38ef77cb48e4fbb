/*
 * Flattens a Cliente into id, name and two phone fields; fromEntity copies each value as is and
 * throws on a null entity.
 */
package com.galrinia.motor.api.dto;

import com.galrinia.motor.model.Cliente;

import lombok.Data;

@Data
public class ClienteDTO {
    private Long id;
    private String nome;
    private String celular;
    private String telefone;

    public static ClienteDTO fromEntity(Cliente entity) {
        ClienteDTO dto = new ClienteDTO();
        dto.setId(entity.getId());
        dto.setNome(entity.getNome());
        dto.setCelular(entity.getCelular());
        dto.setTelefone(entity.getTelefone());
        return dto;
    }
}
