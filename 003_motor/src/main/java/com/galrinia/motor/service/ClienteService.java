/*
 * Spring service for Cliente records that hands storage to ClienteRepository. It offers plain
 * save, lookup, delete, a first-page listing sorted on a property the caller picks (returned as
 * entities or mapped to ClienteDTO), and an update that copies only name and phone from a DTO onto
 * the stored row.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.api.dto.ClienteDTO;
import com.galrinia.motor.model.Cliente;
import com.galrinia.motor.repository.ClienteRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class ClienteService {

    @Autowired
    private ClienteRepository clienteRepository;

    public Cliente salvar(Cliente cliente) {
        return clienteRepository.save(cliente);
    }

    /**
     * Only page 0 is read, so limit caps the result. A limit below 1 makes PageRequest.of throw,
     * and direction must not be null. Any value other than "desc", in any letter case, sorts
     * ascending.
     */
    public List<Cliente> listarLimitado(int limit, String sortField, String direction) {
        Sort sort = direction.equalsIgnoreCase("desc")
                ? Sort.by(sortField).descending()
                : Sort.by(sortField).ascending();

        Pageable pageable = PageRequest.of(0, limit, sort);
        return clienteRepository.findAll(pageable).getContent();
    }

    public List<ClienteDTO> listarLimitadoDTO(int limit, String sortField, String direction) {
        Sort sort = direction.equalsIgnoreCase("desc")
                ? Sort.by(sortField).descending()
                : Sort.by(sortField).ascending();

        Pageable pageable = PageRequest.of(0, limit, sort);
        return clienteRepository.findAll(pageable)
                .stream()
                .map(ClienteDTO::fromEntity)
                .collect(Collectors.toList());
    }

    public Optional<Cliente> buscarPorId(Long id) {
        return clienteRepository.findById(id);
    }

    public void deletar(Long id) {
        clienteRepository.deleteById(id);
    }

    public Optional<Cliente> buscarPorCelular(String celular) {
        return clienteRepository.findByCelular(celular);
    }

    /**
     * Loads the stored row, overwrites nome and celular with the DTO values even when those are
     * null, and saves it. A missing id ends in a RuntimeException rather than an empty result.
     */
    public Cliente atualizar(Long id, ClienteDTO dados) {
        return clienteRepository.findById(id)
                .map(c -> {
                    c.setNome(dados.getNome());
                    c.setCelular(dados.getCelular());
                    return clienteRepository.save(c);
                }).orElseThrow(() -> new RuntimeException("Cliente não encontrado com ID: " + id));
    }

}
