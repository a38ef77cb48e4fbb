/*
 * Spring service for ContaPagar. It lists a sorted first page as DTOs, selects bills by state
 * within a due-date window around today, and flags a batch of ids as notified through a repository
 * update.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.api.dto.ContaPagarDTO;
import com.galrinia.motor.model.ContaPagar;
import com.galrinia.motor.repository.ContaPagarRepository;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ContaPagarService {

    @Autowired
    private ContaPagarRepository repository;

    /**
     * Only page 0 is read, so limit is the maximum count. A limit below 1 makes PageRequest.of
     * throw, and anything other than "desc" sorts ascending.
     */
    public List<ContaPagarDTO> listarLimitadoDTO(int limit, String sort, String direction) {
        Sort ordenacao = direction.equalsIgnoreCase("desc")
                ? Sort.by(sort).descending()
                : Sort.by(sort).ascending();

        PageRequest pageable = PageRequest.of(0, limit, ordenacao);

        return repository.findAll(pageable).stream()
                .map(ContaPagarDTO::fromEntity)
                .collect(Collectors.toList());
    }

    public List<ContaPagarDTO> buscarPorEstadoEIntervaloVencimento(List<String> estados, int diasAntes, int diasDepois) {
        LocalDate hoje = LocalDate.now();
        // diasDepois reaches into the past and diasAntes into the future: diasAntes 5 and
        // diasDepois 2 select due dates from today minus 2 to today plus 5.
        LocalDate inicio = hoje.minusDays(diasDepois);
        LocalDate fim = hoje.plusDays(diasAntes);

        List<ContaPagar> contas = repository.findByEstadoInAndDataVencimentoBetween(estados, inicio, fim);

        return contas.stream()
                .map(ContaPagarDTO::fromEntity)
                .collect(Collectors.toList());
    }

    /** Marca como notificadas as contas cujos IDs são informados. */
    @Transactional
    public void marcarComoNotificados(List<Long> ids) {
        repository.marcarComoNotificadoEmLote(ids);
    }
}
