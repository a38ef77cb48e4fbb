package com.galrinia.motor.service;

import com.galrinia.motor.model.Sangria;
import com.galrinia.motor.repository.SangriaRepository;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SangriaService {

	@Autowired
	private SangriaRepository repository;

	/**
	 * Retorna sangrias ainda não notificadas (notificadoWhatsapp=false)
	 * com dataCriacao >= data informada.
	 */
	public List<Sangria> buscarNaoNotificadosApos(LocalDateTime data) {
		return repository.findByNotificadoWhatsappFalseAndDataCriacaoGreaterThanEqual(data);
	}

	/**
	 * Marca uma lista de sangrias como notificadas em lote.
	 */
	@Transactional
	public void marcarComoNotificados(List<Long> ids) {
		repository.marcarComoNotificadoEmLote(ids);
	}
}
