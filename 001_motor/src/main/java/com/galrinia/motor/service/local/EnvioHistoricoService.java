/*
 * Records each API send in the local H2 history and reads it back for display. Each method catches
 * all exceptions: registrar logs a warning and drops the entry, buscar logs and returns an empty
 * list, and tiposDistintos returns an empty list silently, so a failing history store never
 * interrupts a caller.
 */
package com.galrinia.motor.service.local;

import com.galrinia.motor.model.local.EnvioHistorico;
import com.galrinia.motor.repository.local.EnvioHistoricoRepository;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EnvioHistoricoService {

	private static final Logger log = LoggerFactory.getLogger(EnvioHistoricoService.class);

	@Autowired
	private EnvioHistoricoRepository repo;

	/**
	 * Grava uma entrada de historico de envio. Erros de gravacao nao propagam.
	 */
	@Transactional("localTransactionManager")
	public void registrar(String tipo, Long refId, Integer qtdVendas, String payload, String resposta,
			boolean sucesso, String erro) {
		try {
			// The error text is cut to its first 2000 characters; a 2500-character message keeps
			// characters 0 to 1999. The timestamp is taken here, when the entry is written.
			repo.save(EnvioHistorico.builder().tipo(tipo).refId(refId).qtdVendas(qtdVendas).payload(payload)
					.resposta(resposta).dataHora(LocalDateTime.now()).sucesso(sucesso)
					.erro(erro != null && erro.length() > 2000 ? erro.substring(0, 2000) : erro).build());
		} catch (Exception e) {
			log.warn("Erro ao gravar historico de envio tipo={} refId={}: {}", tipo, refId, e.getMessage());
		}
	}

	public List<EnvioHistorico> buscar(LocalDateTime de, LocalDateTime ate, String tipo, Boolean sucesso) {
		try {
			return repo.buscar(de, ate, tipo, sucesso);
		} catch (Exception e) {
			log.warn("Erro ao buscar historico de envios: {}", e.getMessage());
			return Collections.emptyList();
		}
	}

	public List<String> tiposDistintos() {
		try {
			return repo.tiposDistintos();
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}
}
