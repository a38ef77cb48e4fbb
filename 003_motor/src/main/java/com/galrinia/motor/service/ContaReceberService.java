/*
 * Spring service for ContaReceber. It wraps the repository with create, read, update and delete
 * methods that report a missing id with null or false. It also offers paged listings ordered by
 * name, a due-date window query around today, and a batch update that marks ids as notified.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.ContaReceber;
import com.galrinia.motor.repository.ContaReceberRepository;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ContaReceberService {

    @Autowired
    private ContaReceberRepository repository;

    public ContaReceber salvar(ContaReceber contaReceber) {
        return repository.save(contaReceber);
    }

    /**
     * Returns null instead of an Optional when the id is absent, so callers must check the result.
     */
    public ContaReceber buscarPorId(Long id) {
        return repository.findById(id).orElse(null);
    }



    /**
     * Copies only nome, celular, valor and estado onto the stored row, nulls included; other
     * columns keep their values. Returns null when the id does not exist.
     */
    public ContaReceber atualizar(Long id, ContaReceber dadosAtualizados) {
        Optional<ContaReceber> optional = repository.findById(id);
        if (optional.isPresent()) {
            ContaReceber existente = optional.get();

            // Atualizar campos
            existente.setNome(dadosAtualizados.getNome());
            existente.setCelular(dadosAtualizados.getCelular());
            existente.setValor(dadosAtualizados.getValor());
            existente.setEstado(dadosAtualizados.getEstado());

            return repository.save(existente);
        }
        return null;
    }

    public boolean deletar(Long id) {
        // The existence check lets the method return false for an unknown id instead of relying on
        // what deleteById does.
        Optional<ContaReceber> optional = repository.findById(id);
        if (optional.isPresent()) {
            repository.deleteById(id);
            return true;
        }
        return false;
    }

    public List<ContaReceber> listarTodos() {
        return repository.findAll();
    }


    public List<ContaReceber> listarLimitadoPorNome(int limit) {
        return repository.findAllByOrderByNomeAsc(PageRequest.of(0, limit)).getContent();
    }

    public List<ContaReceber> listarPendentesOuVencidasLimitadoPorNome(int limit) {
        // Keeps only the states PENDENTE and VENCIDA, orders by name, and returns the first page
        // of limit rows.
        return repository.findByEstadoInOrderByNomeAsc(Arrays.asList("PENDENTE", "VENCIDA"), PageRequest.of(0, limit)).getContent();
    }

    public List<ContaReceber> buscarPorEstadoEIntervaloVencimento(List<String> estados, int diasAntes, int diasDepois) {
        LocalDate hoje = LocalDate.now();
        // The window works as in ContaPagarService: diasAntes 3 and diasDepois 1 cover today minus
        // 1 through today plus 3.
        LocalDate inicio = hoje.minusDays(diasDepois);
        LocalDate fim = hoje.plusDays(diasAntes);

        return repository.findByEstadoInAndVencimentoBetween(estados, inicio, fim);
    }

    /** Marca como notificadas as contas cujos IDs são informados. */
    @Transactional
    public void marcarComoNotificados(List<Long> ids) {
        repository.marcarComoNotificadoEmLote(ids);
    }

}
