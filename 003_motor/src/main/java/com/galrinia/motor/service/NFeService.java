/*
 * Stores, reads and deletes NFe records through NFeRepository, and tracks which of them have been
 * notified. Three repository queries each return NFes not yet notified from a minimum date, one
 * each for pending, cancelled and inutilizada NFes.
 * buscarPendentesCanceladasInutilizadasNaoNotificadas runs all three and joins the results.
 * marcarComoNotificadas splits the given NFes by estado and sends each group's ids to the matching
 * repository update, all inside one transaction.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.enumerador.EstadoNFe;
import com.galrinia.motor.model.NFe;
import com.galrinia.motor.repository.NFeRepository;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NFeService {

    @Autowired
    private NFeRepository nfeRepository;
    
    /**
     * Salva uma nova NFe
     */
    public NFe salvar(NFe nfe) {
        // Returns the instance the repository gives back, which callers should use in place of the
        // argument.
        return nfeRepository.save(nfe);
    }
    
    /**
     * Busca uma NFe pelo ID
     */
    public Optional<NFe> buscarPorId(Long id) {
        return nfeRepository.findById(id);
    }
    
    /**
     * Lista todas as NFes
     */
    public List<NFe> listarTodas() {
        return nfeRepository.findAll();
    }
    
    /**
     * Deleta uma NFe
     */
    public void deletar(Long id) {
        nfeRepository.deleteById(id);
    }

    /**
     * Busca NFes pendentes ainda nao notificadas a partir de dataMinima.
     */
    public List<NFe> buscarPendentes(LocalDateTime dataMinima) {
        List<EstadoNFe> estadosValidos = Arrays.asList(
                EstadoNFe.PENDENTE,
                EstadoNFe.CANCELADA,
                EstadoNFe.INUTILIZADA
        );
        return nfeRepository.buscarPendentesNaoNotificadas(dataMinima);
    }
    

    /**
     * Busca NFes inutilizadas ainda nao notificadas a partir de dataMinima.
     */
    public List<NFe> buscarInutulizadas(LocalDateTime dataMinima) {
        List<EstadoNFe> estadosValidos = Arrays.asList(
                EstadoNFe.PENDENTE,
                EstadoNFe.CANCELADA,
                EstadoNFe.INUTILIZADA
        );
        return nfeRepository.buscarInutilizadasNaoNotificadas(dataMinima);
    }

    /**
     * Busca NFes canceladas ainda nao notificadas a partir de dataMinima.
     */
    public List<NFe> buscarCanceladas(LocalDateTime dataMinima) {
        List<EstadoNFe> estadosValidos = Arrays.asList(
                EstadoNFe.PENDENTE,
                EstadoNFe.CANCELADA,
                EstadoNFe.INUTILIZADA
        );
        return nfeRepository.buscarCanceladasNaoNotificadas(dataMinima);
    }

    /**
     * The result lists pendentes first, then canceladas, then inutilizadas, each in the order its
     * query returns them; with no matches the list is empty, not null.
     */
    public List<NFe> buscarPendentesCanceladasInutilizadasNaoNotificadas(LocalDateTime dataMinima) {
        List<NFe> nfePendentes = nfeRepository.buscarPendentesNaoNotificadas(dataMinima);
        List<NFe> nfeCanceladas = nfeRepository.buscarCanceladasNaoNotificadas(dataMinima);
        List<NFe> nfeInutilizadas = nfeRepository.buscarInutilizadasNaoNotificadas(dataMinima);
        List<NFe> nfeList = new ArrayList<>();
        nfeList.addAll(nfePendentes);
        nfeList.addAll(nfeCanceladas);
        nfeList.addAll(nfeInutilizadas);
        return nfeList;
    }

    /**
     * Marca uma lista de NFes como notificadas.
     * Agrupa os ids por estado.
     */
    @Transactional
    public void marcarComoNotificadas(List<NFe> nfes) {
        // Null or empty input returns before grouping, so no repository update runs.
        if (nfes == null || nfes.isEmpty()) return;

        // Groups ids by estado: ids 1 PENDENTE, 2 CANCELADA and 3 PENDENTE give {PENDENTE=[1, 3],
        // CANCELADA=[2]}, so only two updates run below. groupingBy throws NullPointerException
        // when an NFe has a null estado, and that stops the whole call.
        Map<EstadoNFe, List<Long>> idsPorEstado = nfes.stream()
                .collect(Collectors.groupingBy(NFe::getEstado,
                        Collectors.mapping(NFe::getId, Collectors.toList())));

        // Each state has its own repository update; NFes in any estado other than these three are
        // grouped but never marked.
        if (idsPorEstado.containsKey(EstadoNFe.PENDENTE)) {
            nfeRepository.marcarPendentesComoNotificadas(idsPorEstado.get(EstadoNFe.PENDENTE));
        }
        if (idsPorEstado.containsKey(EstadoNFe.CANCELADA)) {
            nfeRepository.marcarCanceladasComoNotificadas(idsPorEstado.get(EstadoNFe.CANCELADA));
        }
        if (idsPorEstado.containsKey(EstadoNFe.INUTILIZADA)) {
            nfeRepository.marcarInutilizadasComoNotificadas(idsPorEstado.get(EstadoNFe.INUTILIZADA));
        }
    }

}
