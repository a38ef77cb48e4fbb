/*
 * Saves supply (suprimento) records and returns them as SuprimentoDTOs: all of them, those for one
 * cash register id, or those created from a given date on. Notification tracking uses the
 * notificadoWhatsapp flag, and buscarNaoNotificadosApos returns the entities still unflagged. The
 * flag is set either for one record at a time, by loading and saving it, or for a list of ids in
 * one batch update.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.api.dto.SuprimentoDTO;
import com.galrinia.motor.model.Suprimento;
import com.galrinia.motor.repository.SuprimentoRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SuprimentoService {

	@Autowired
	private SuprimentoRepository repository;
	
	public Suprimento salvar(Suprimento suprimento) {
		return repository.save(suprimento);
	}

	
	public List<SuprimentoDTO> listarTodos() {
        return repository.findAll().stream()
                .map(SuprimentoDTO::fromEntity)
                .collect(Collectors.toList());
    }

    public List<SuprimentoDTO> listarPorCaixa(Long idCaixa) {
        return repository.findByIdcaixa(idCaixa).stream()
                .map(SuprimentoDTO::fromEntity)
                .collect(Collectors.toList());
    }

    /**
     * An id with no record is ignored silently; otherwise the entity is loaded, flagged and saved,
     * which costs a read and a write per id, unlike the batch method below.
     */
    public void atualizarNotificado(Long id) {
        Suprimento suprimento = repository.findById(id).orElse(null);
        if (suprimento != null) {
            suprimento.setNotificadoWhatsapp(true);
            repository.save(suprimento);
        }
    }

	/**
	 * The date bound is inclusive, and records already notified are returned too.
	 */
	public List<SuprimentoDTO> listarAPartirDe(LocalDateTime data) {
        return repository.findByDataCriacaoGreaterThanEqual(data).stream()
                .map(SuprimentoDTO::fromEntity)
                .collect(Collectors.toList());
    }

	/**
	 * Retorna suprimentos ainda não notificados (notificadoWhatsapp=false)
	 * com dataCriacao >= data informada.
	 */
	public List<Suprimento> buscarNaoNotificadosApos(LocalDateTime data) {
		return repository.findByNotificadoWhatsappFalseAndDataCriacaoGreaterThanEqual(data);
	}

	/**
	 * Marca uma lista de suprimentos como notificados em lote.
	 */
	@Transactional
	public void marcarComoNotificados(List<Long> ids) {
		// Runs inside a transaction, so the batch update for all ids commits or rolls back
		// together.
		repository.marcarComoNotificadoEmLote(ids);
	}
}
