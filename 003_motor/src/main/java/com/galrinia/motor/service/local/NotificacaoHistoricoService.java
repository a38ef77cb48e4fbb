/*
 * Keeps a log of notification sends in the local store through the localTransactionManager, one
 * entry per attempt. Each entry holds the type, reference id, destination, message, outcome and
 * error text. Every method catches repository errors: writes only log a warning and reads return
 * an empty list, so history problems never interrupt sending.
 */
package com.galrinia.motor.service.local;

import com.galrinia.motor.model.local.NotificacaoHistorico;
import com.galrinia.motor.repository.local.NotificacaoHistoricoRepository;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NotificacaoHistoricoService {

	private static final Logger log = LoggerFactory.getLogger(NotificacaoHistoricoService.class);

	@Autowired
	private NotificacaoHistoricoRepository repo;

	/**
	 * Grava uma entrada de historico de disparo. Erros de gravacao nao propagam.
	 */
	@Transactional("localTransactionManager")
	public void registrar(String tipo, Long refId, String numeroDestino, String mensagem, boolean sucesso,
			String erro) {
		try {
			// An erro longer than 2000 characters is cut to its first 2000; for example, a
			// 2500-character message keeps characters 0 to 1999, and null is stored as null. The
			// timestamp is taken here, at write time.
			repo.save(NotificacaoHistorico.builder().tipo(tipo).refId(refId).numeroDestino(numeroDestino).mensagem(mensagem)
					.dataHora(LocalDateTime.now()).sucesso(sucesso)
					.erro(erro != null && erro.length() > 2000 ? erro.substring(0, 2000) : erro).build());
		} catch (Exception e) {
			log.warn("Erro ao gravar historico de notificacao tipo={} refId={}: {}", tipo, refId, e.getMessage());
		}
	}

	public List<NotificacaoHistorico> buscar(LocalDateTime de, LocalDateTime ate, String tipo, Boolean sucesso) {
		try {
			return repo.buscar(de, ate, tipo, sucesso);
		} catch (Exception e) {
			log.warn("Erro ao buscar historico de notificacoes: {}", e.getMessage());
			return Collections.emptyList();
		}
	}

	/**
	 * Unlike buscar, a failure here returns an empty list without logging anything.
	 */
	public List<String> tiposDistintos() {
		try {
			return repo.tiposDistintos();
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}
}
