/*
 * Loads the NFe records that NFeService reports as pending, cancelled or voided and not yet
 * notified since a cutoff date, and keeps only those whose state has its notification switch set
 * to "sim" in ConfigApp. Each remaining note gets its own WhatsApp text, built by
 * montarMensagemWhatsapp and sent to the owner's number through ZapSender, with a configurable
 * pause between sends. A note is marked notified right after its own send. If a send throws, the
 * loop stops, and the notes not yet reached stay unmarked.
 */
package com.galrinia.motor.integracao.service;

import com.galrinia.motor.enumerador.EstadoNFe;
import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.NFe;
import com.galrinia.motor.service.NFeService;
import com.galrinia.motor.util.CampoUtil;
import com.galrinia.motor.util.DataUtil;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Notifica via WhatsApp as NFe pendentes, canceladas ou inutilizadas ainda
 * nao notificadas, conforme as opcoes ativas em ConfigApp.
 * <p>
 * Envia uma mensagem por registro, com pausa de
 * getDelayEntreEnviosSeg() segundos entre envios.
 */
@Service
public class NotificarNFe {

	private static final Logger log = LoggerFactory.getLogger(NotificarNFe.class);

	private final ConfigApp config;
	private final NFeService nfeService;
	private final ZapSender zapSender;

	public NotificarNFe(ConfigApp config, NFeService nfeService, ZapSender zapSender) {
		this.config = config;
		this.nfeService = nfeService;
		this.zapSender = zapSender;
	}

	public void enviar() throws Exception {

		// Defaults to 3 days when unset; with 3, the cutoff is the current moment minus 72 hours.
		int dias = config.getDiasBuscarRegistros() != null ? config.getDiasBuscarRegistros() : 3;
		LocalDateTime inicio = LocalDateTime.now().minusDays(dias);

		// The service query limits the records by state and date; incluir then drops states whose
		// switch is off.
		List<NFe> registros = nfeService.buscarPendentesCanceladasInutilizadasNaoNotificadas(inicio)
				.stream()
				.filter(this::incluir)
				.collect(Collectors.toList());

		if (registros.isEmpty()) {
			log.info("Nenhuma NFe para notificar.");
			return;
		}

		// Converts seconds to milliseconds; an unset value gives 3 * 1000 = 3000 ms.
		long delayMs = (config.getDelayEntreEnviosSeg() != null ? config.getDelayEntreEnviosSeg() : 3) * 1000L;

		boolean primeira = true;
		for (NFe nfe : registros) {
			// The pause comes only between sends, so 4 notes wait 3 times.
			if (!primeira) {
				Thread.sleep(delayMs);
			}
			primeira = false;
			SendText msg = new SendText();
			msg.setNumber(config.getNumeroProprietario());
			msg.setDelay(1500);
			msg.setText(montarMensagemWhatsapp(nfe));

			SendTextResponse resposta = zapSender.enviar("NFE", nfe.getId(), msg);

			// Marking one note at a time keeps each mark tied to a send that returned without
			// throwing.
			nfeService.marcarComoNotificadas(Collections.singletonList(nfe));

			log.info("NF {}/{} notificada - Resposta: {}", nfe.getNnf(), nfe.getSerie(), resposta);
		}
	}

	/**
	 * Inclui a NFe se a notificacao do seu estado estiver ativa ('sim') em
	 * ConfigApp.
	 */
	private boolean incluir(NFe nfe) {
		// Only the exact, case-sensitive string "sim" enables a state, so a null or "SIM" setting
		// excludes it; states other than these three are never included.
		return ((EstadoNFe.PENDENTE.equals(nfe.getEstado())
				&& "sim".equals(config.getAtivarNotificacaoNFeNFCePendente())))
				|| ((EstadoNFe.CANCELADA.equals(nfe.getEstado())
						&& "sim".equals(config.getAtivarNotificacaoNFeNFCeCancelada())))
				|| ((EstadoNFe.INUTILIZADA.equals(nfe.getEstado())
						&& "sim".equals(config.getAtivarNotificacaoNFeNFCeInutilizada())));
	}

	// =========================================================================
	// WhatsApp
	// =========================================================================

	/** Mensagem de uma NFe — icone e label por estado. */
	public String montarMensagemWhatsapp(NFe nfe) {

		String empresa = config.getNomeFantasia() != null ? config.getNomeFantasia() : "Empresa Exemplo";

		String statusEmoji;
		switch (nfe.getEstado()) {
		case CANCELADA:
			statusEmoji = "❌";
			break;
		case INUTILIZADA:
			statusEmoji = "⚠️";
			break;
		case PENDENTE:
		default:
			// PENDENTE and any other enum constant share the clock icon.
			statusEmoji = "⏰";
			break;
		}

		StringBuilder sb = new StringBuilder();
		/** Cabeçalho */
		sb.append("📄").append(" *").append(empresa).append("*\n");
		sb.append("━━━━━━━━━━━━━━").append("\n");
		// Produces a line such as "NF 123/1 · Cancelada", with the label taken from the enum name.
		sb.append(statusEmoji).append(" *NF ").append(nfe.getNnf()).append("/").append(nfe.getSerie())
				.append(" · ").append(capitalize(nfe.getEstado().name())).append("*\n");
		sb.append("📅").append(" _").append(DataUtil.asString(nfe.getDataCadastro())).append("_\n");

		/** Valor total */
		sb.append("💰").append(" *Valor").append(" · ").append("R$ ")
				.append(CampoUtil.duasCasas(nfe.getValor())).append("*\n");

		/** Chave */
		if (nfe.getChave() != null && !nfe.getChave().isEmpty()) {
			// The chave is wrapped in triple backticks, which WhatsApp shows in monospace; a null
			// or empty chave leaves the line out.
			sb.append("```").append(nfe.getChave()).append("```\n");
		}

		/** Rodapé */
		sb.append("━━━━━━━━━━━━━━").append("\n");
		sb.append("_").append(empresa).append("_");

		return sb.toString();
	}
	
	private String capitalize(String texto) {
		// Turns an enum name such as "INUTILIZADA" into "Inutilizada"; the argument must have at
		// least one character.
		return texto.substring(0, 1).toUpperCase() + texto.substring(1).toLowerCase();
	}
}
