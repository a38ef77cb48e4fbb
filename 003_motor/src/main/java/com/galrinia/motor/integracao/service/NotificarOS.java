/*
 * When the service-order switch in ConfigApp is "sim", this service gathers the unnotified orders
 * for every state OsService lists and trims them to the batch size. For each order, it sends a
 * detailed message to the owner and marks the order notified. It may then send a shorter message
 * to the client's phone, depending on a per-state switch. If the owner send throws, the loop
 * stops. If a client send fails, the error is logged and the order stays marked.
 * enviarTesteCliente builds a sample concluded order and sends the client-style text to a given
 * number, so the format can be checked without real data.
 */
package com.galrinia.motor.integracao.service;

import com.galrinia.motor.integracao.WSUtil;
import com.galrinia.motor.integracao.WSUtilFactory;
import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.integracao.os.OsInfo;
import com.galrinia.motor.integracao.os.OsService;
import com.galrinia.motor.integracao.util.TelefoneUtil;
import com.galrinia.motor.integracao.util.ZapFmt;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.util.CampoUtil;
import com.galrinia.motor.util.DataUtil;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Notifica via WhatsApp o proprietario e o cliente final sobre ordens de
 * servico ainda nao notificadas.
 */
@Service
public class NotificarOS {

	private static final Logger log = LoggerFactory.getLogger(NotificarOS.class);

	private final ConfigApp config;
	private final OsService osService;
	private final ZapSender zapSender;

	public NotificarOS(ConfigApp config, OsService osService, ZapSender zapSender) {
		this.config = config;
		this.osService = osService;
		this.zapSender = zapSender;
	}

	// =========================================================================
	// Métodos públicos
	// =========================================================================

	/**
	 * Busca as OS de cada estado informado por OsService ainda nao notificadas
	 * após o cutoff de dias, limita ao tamanho maximo do lote e envia uma
	 * mensagem por OS com pausa entre elas.
	 */
	public void enviar() throws Exception {

		// Only the exact string "sim" turns the feature on; a null or any other value makes the
		// whole run do nothing.
		if (!"sim".equals(config.getAtivarNotificacaoOrdemServico())) {
			return;
		}

		// Defaults are 3 days and 10 orders per run when the settings are unset.
		int dias = config.getDiasBuscarRegistros() != null ? config.getDiasBuscarRegistros() : 3;
		int maxLote = config.getMaxRegistrosPorLote() != null ? config.getMaxRegistrosPorLote() : 10;
		LocalDateTime inicio = LocalDateTime.now().minusDays(dias);

		List<OsInfo> registros = new ArrayList<>();
		// Orders are added in the order the states are returned, so the batch cap keeps the first
		// states' orders first.
		for (String estado : osService.getEstadosOS()) {
			List<OsInfo> ordens = osService.buscarNaoNotificadas(estado, inicio);
			// A null result for a state is skipped instead of failing the run.
			if (ordens != null) {
				registros.addAll(ordens);
			}
		}

		// With 25 orders collected and maxLote 10, only the first 10 are sent and marked; the
		// other 15 stay unmarked and can be picked up by a later run.
		if (registros.size() > maxLote) {
			registros = registros.subList(0, maxLote);
		}

		// Checked after the cap, so a maxLote of 0 also ends the run here.
		if (registros.isEmpty()) {
			log.info("Nenhuma ordem de servico para notificar.");
			return;
		}

		WSUtil wsUtil = WSUtilFactory.create(config);
		// Converts seconds to milliseconds, for example 5 → 5000 ms.
		long delayMs = (config.getDelayEntreEnviosSeg() != null ? config.getDelayEntreEnviosSeg() : 3) * 1000L;

		boolean primeira = true;
		for (OsInfo os : registros) {
			// The pause comes only between orders; 3 orders mean 2 pauses.
			if (!primeira) {
				Thread.sleep(delayMs);
			}
			primeira = false;
			// Gestor/dono da empresa (numero do proprietario em ConfigApp)
			SendText msg = new SendText();
			msg.setNumber(config.getNumeroProprietario());
			msg.setDelay(1500);
			msg.setText(montarMensagemWhatsappOS(os));

			SendTextResponse resposta = zapSender.enviar("OS", osRefId(os), msg);
			// The order is marked before the client is contacted, so a client-side failure never
			// leaves the owner notification unmarked.
			osService.marcarComoNotificadas(Collections.singletonList(os));

			log.info("O.S. #{} notificada - Resposta WS: {}", os.numOsStr(), resposta);

			// Cliente final — sempre que o estado atual estiver liberado em ConfigApp.ativarNotifOSCliente<Estado>
			notificarCliente(Collections.singletonList(os), wsUtil);
		}
	}

	// =========================================================================
	// Notificação ao cliente final
	// =========================================================================

	private void notificarCliente(List<OsInfo> registros, WSUtil wsUtil) {
		for (OsInfo os : registros) {
			if (!deveNotificarClienteParaEstado(os.getOsEstado())) {
				log.info("Notificacao ao cliente desabilitada para estado {}", os.getOsEstado());
				continue;
			}
			String tel = os.getOsClienteTelefone();
			// Only the length is checked: exactly 10 or 11 characters are accepted. A number that
			// already starts with 55 (12 or 13 characters) or contains punctuation is skipped
			// without a log line.
			if (tel == null || (tel.length() != 10 && tel.length() != 11)) {
				continue;
			}
			log.info("Notificando cliente OS #{} tel={}", os.numOsStr(), tel);
			SendText clienteMsg = new SendText();
			clienteMsg.setNumber(TelefoneUtil.formatarCelularComDDI(tel));
			// Here the delay comes from the same seconds setting, converted to milliseconds, so 3
			// gives 3000; the owner message uses a fixed 1500.
			clienteMsg.setDelay((config.getDelayEntreEnviosSeg() != null ? config.getDelayEntreEnviosSeg() : 3) * 1000);
			clienteMsg.setText(montarMensagemWhatsappClienteOS(os));
			// A failing client send is logged, and the loop moves on instead of aborting the run.
			try {
				SendTextResponse r = zapSender.enviar("OS CLIENTE", osRefId(os), clienteMsg);
				log.info("Resposta WS cliente: {}", r);
			} catch (Exception e) {
				log.error("Erro ao notificar cliente da O.S. #{}: {}", os.numOsStr(), e.getMessage());
			}
		}
	}

	/**
	 * Cada estado de OS tem seu flag em ConfigApp.ativarNotifOSCliente<Estado>;
	 * 'sim' ativa.
	 */
	private boolean deveNotificarClienteParaEstado(String estado) {
		// A null state never triggers a client message.
		if (estado == null) {
			return false;
		}
		// Upper-casing lets "concluida" match. Some states share a flag: PENDENTE uses the Criada
		// flag, VENCIDA uses the Aprovada flag and FINALIZADA uses the Concluida flag. Unknown
		// states return false.
		switch (estado.toUpperCase()) {
		case "CRIADA":
		case "PENDENTE":
			return "sim".equals(config.getAtivarNotifOSClienteCriada());
		case "ORCAMENTO":
			return "sim".equals(config.getAtivarNotifOSClienteOrcamento());
		case "APROVADA":
		case "VENCIDA":
			return "sim".equals(config.getAtivarNotifOSClienteAprovada());
		case "CONCLUIDA":
		case "FINALIZADA":
			return "sim".equals(config.getAtivarNotifOSClienteConcluida());
		case "CANCELADA":
			return "sim".equals(config.getAtivarNotifOSClienteCancelada());
		default:
			return false;
		}
	}

	// =========================================================================
	// WhatsApp — mensagem ao proprietário
	// =========================================================================

	/** Mensagem para gestor/dono com status, dados da OS e cliente. */
	public String montarMensagemWhatsappOS(OsInfo os) {

		String empresa = config.getNomeFantasia() != null ? config.getNomeFantasia() : "Empresa Exemplo";

		StringBuilder sb = new StringBuilder();
		// A null state becomes an empty string, which falls to the default branch below.
		String status = os.getOsEstado() != null ? os.getOsEstado().toUpperCase() : "";
		String statusLabel;
		String statusEmoji;
		switch (status) {
		case "CRIADA":
			statusLabel = "Criada";
			statusEmoji = "🔔";
			break;
		case "PENDENTE":
			statusLabel = "Pendente";
			statusEmoji = "⏰";
			break;
		case "ORCAMENTO":
			statusLabel = "Orcamento";
			statusEmoji = "📝";
			break;
		case "APROVADA":
			statusLabel = "Aprovada";
			statusEmoji = "✅";
			break;
		case "CONCLUIDA":
			statusLabel = "Concluida";
			statusEmoji = "✅";
			break;
		case "FINALIZADA":
			statusLabel = "Finalizada";
			statusEmoji = "✅";
			break;
		case "VENCIDA":
			statusLabel = "Vencida";
			statusEmoji = "⚠️";
			break;
		case "CANCELADA":
			statusLabel = "Cancelada";
			statusEmoji = "❌";
			break;
		default:
			// An unlisted state is shown as its upper-cased raw value with the wrench icon; a null
			// state gives an empty label.
			statusLabel = status;
			statusEmoji = "🔧";
			break;
		}

		/** Cabeçalho */
		sb.append("🔧").append(" *").append(empresa).append("*\n");
		sb.append("━━━━━━━━━━━━━━").append("\n");
		sb.append(statusEmoji).append(" *O.S. #").append(os.numOsStr())
				.append(" · ").append(statusLabel).append("*\n");
		sb.append("📅").append(" _").append(DataUtil.asStringDataHora(os.getDataVenda())).append("_\n");

		/** Cliente */
		sb.append("👤").append(" ").append(os.clienteEfetivo());
		// The phone number is shown as stored, with no formatting.
		if (os.getOsClienteTelefone() != null && !os.getOsClienteTelefone().isEmpty()) {
			sb.append(" · ").append(os.getOsClienteTelefone());
		}
		sb.append("\n");

		/** Técnico responsável */
		if (os.getOsNomeTecnico() != null && !os.getOsNomeTecnico().isEmpty()) {
			sb.append("🛠️").append(" Tecnico").append(" · ")
					.append(os.getOsNomeTecnico()).append("\n");
		}

		/** Equipamento / Defeito / Solução */
		sb.append("\n");
		// Brand and model are appended only after an equipment name; without equipment, the whole
		// line is left out, brand and model included.
		if (os.getOsEquipamento() != null && !os.getOsEquipamento().isEmpty()) {
			sb.append("▪ ").append(os.getOsEquipamento());
			if (os.getOsMarca() != null && !os.getOsMarca().isEmpty()) {
				sb.append(" ").append(os.getOsMarca());
			}
			if (os.getOsModelo() != null && !os.getOsModelo().isEmpty()) {
				sb.append(" ").append(os.getOsModelo());
			}
			sb.append("\n");
		}
		if (os.getOsDefeito() != null && !os.getOsDefeito().isEmpty()) {
			sb.append("▪ ").append("Defeito").append(" · ").append(os.getOsDefeito()).append("\n");
		}
		if (os.getOsSolucao() != null && !os.getOsSolucao().isEmpty()) {
			sb.append("▪ ").append("Solucao").append(" · ").append(os.getOsSolucao()).append("\n");
		}

		/** Total */
		sb.append("\n").append("💰").append(" *Total").append(" · ").append("R$ ")
				.append(CampoUtil.duasCasas(os.getValor())).append("*\n");

		/** Rodapé */
		sb.append("━━━━━━━━━━━━━━").append("\n");
		sb.append("_").append(empresa).append("_");

		return sb.toString();
	}

	// =========================================================================
	// WhatsApp — mensagem ao cliente final
	// =========================================================================

	/** Mensagem amigável ao cliente, focada no equipamento e estado atual da OS. */
	public String montarMensagemWhatsappClienteOS(OsInfo os) {

		String empresa = config.getNomeFantasia() != null ? config.getNomeFantasia() : "Empresa Exemplo";
		String status = os.getOsEstado() != null ? os.getOsEstado().toUpperCase() : "";

		StringBuilder sb = new StringBuilder();

		sb.append("👋").append(" Ola, *").append(os.clienteEfetivo()).append("*\n\n");

		// Both CRIADA and PENDENTE map to the "registered" text, and CONCLUIDA and FINALIZADA
		// share the "ready for pickup" text.
		switch (status) {
		case "CRIADA":
		case "PENDENTE":
			sb.append("Sua O.S. foi registrada e esta aguardando analise.\n");
			break;
		case "ORCAMENTO":
			sb.append("Seu orcamento esta em elaboracao. Em breve retornamos.\n");
			break;
		case "APROVADA":
			sb.append("Orcamento *aprovado*! O servico sera iniciado em breve.\n");
			break;
		case "VENCIDA":
			sb.append("O prazo da sua O.S. *venceu*. Entre em contato para reagendar.\n");
			break;
		case "CONCLUIDA":
		case "FINALIZADA":
			sb.append("Servico *concluido*! Equipamento disponivel para retirada.\n");
			break;
		case "CANCELADA":
			sb.append("Sua O.S. foi *cancelada*. Qualquer duvida, fale conosco.\n");
			break;
		default:
			sb.append("Sua O.S. foi atualizada. Entre em contato para mais detalhes.\n");
			break;
		}

		/** Equipamento e numero da OS */
		sb.append("\n").append("🔧").append(" O.S. *#").append(os.numOsStr()).append("*")
				.append(" · ").append("_").append(DataUtil.asStringDataHora(os.getDataVenda())).append("_\n");
		// Parts here are separated by two spaces, while the owner message uses one.
		if (os.getOsEquipamento() != null && !os.getOsEquipamento().isEmpty()) {
			sb.append(os.getOsEquipamento());
			if (os.getOsMarca() != null && !os.getOsMarca().isEmpty()) {
				sb.append("  ").append(os.getOsMarca());
			}
			if (os.getOsModelo() != null && !os.getOsModelo().isEmpty()) {
				sb.append("  ").append(os.getOsModelo());
			}
			sb.append("\n");
		}
		if (os.getOsDefeito() != null && !os.getOsDefeito().isEmpty()) {
			sb.append("▪ ").append("Defeito").append(" · ").append(os.getOsDefeito()).append("\n");
		}
		// The solution and value appear only for CONCLUIDA or FINALIZADA; a null or zero value is
		// left out even then.
		if ("CONCLUIDA".equals(status) || "FINALIZADA".equals(status)) {
			if (os.getOsSolucao() != null && !os.getOsSolucao().isEmpty()) {
				sb.append("▪ ").append("Solucao").append(" · ").append(os.getOsSolucao()).append("\n");
			}
			if (os.getValor() != null && os.getValor().compareTo(BigDecimal.ZERO) > 0) {
				sb.append("💰").append(" *Valor").append(" · ")
						.append(ZapFmt.real(os.getValor())).append("*\n");
			}
		}

		sb.append("\n_").append(empresa).append("_");
		// The link is added after the company name and only if a company phone is configured.
		appendLinkEmpresa(sb);

		return sb.toString();
	}

	// =========================================================================
	// Teste
	// =========================================================================

	/**
	 * Envia mensagem de teste formatada com os dados da notificacao de O.S.
	 * para o cliente final, usando a instancia configurada.
	 */
	public void enviarTesteCliente(String numeroDestino) throws Exception {
		String instancia = config.getInstanceNameApi();
		// An instance name is required before anything is sent; a blank one throws with a message
		// for the user.
		if (instancia == null || instancia.trim().isEmpty()) {
			throw new Exception("Instancia nao configurada. Verifique o status do WhatsApp.");
		}
		// A blank destination falls back to the owner's configured number.
		String num = (numeroDestino != null && !numeroDestino.trim().isEmpty())
				? numeroDestino.trim() : config.getNumeroProprietario();
		if (num == null || num.trim().isEmpty()) {
			throw new Exception("Informe o numero de destino ou configure o WhatsApp do proprietario.");
		}
		// Non-digits are stripped and 55 is prefixed when missing, so "(11) 9999-0000" becomes
		// "1199990000" and then "551199990000".
		String numFmt = num.replaceAll("[^0-9]", "");
		if (!numFmt.startsWith("55")) numFmt = "55" + numFmt;

		OsInfo fake = new OsInfo();
		fake.setOsNumero(1001);
		// The sample state is CONCLUIDA so the solution line appears, and the value of 250.00 is
		// above zero so the value line appears too.
		fake.setOsEstado("CONCLUIDA");
		fake.setOsCliente("Joao da Silva (TESTE)");
		fake.setNomeCliente("Joao da Silva (TESTE)");
		fake.setOsClienteTelefone(numFmt);
		fake.setOsEquipamento("Notebook");
		fake.setOsMarca("Dell");
		fake.setOsModelo("Inspiron 15");
		fake.setOsDefeito("Tela nao acende");
		fake.setOsSolucao("Substituicao do painel de tela");
		fake.setValor(new BigDecimal("250.00"));
		fake.setDataVenda(LocalDateTime.now());

		SendText msg = new SendText();
		msg.setNumber(numFmt);
		msg.setDelay(1500);
		msg.setText(montarMensagemWhatsappClienteOS(fake));

		// There is no real order behind the test, so no reference id is passed.
		SendTextResponse resp = zapSender.enviar("TESTE OS CLIENTE", null, msg);
		log.info("Teste OS enviado para {} - resposta: {}", numFmt, resp);
	}

	/** Id de referencia do envio: o id da O.S. ou, na falta dele, o id da venda. */
	private Long osRefId(OsInfo os) {
		// Returns null when both ids are null.
		return os.getOsId() != null ? os.getOsId() : os.getVendaId();
	}

	/** Acrescenta link wa.me da empresa, se houver telefone configurado. */
	private void appendLinkEmpresa(StringBuilder sb) {
		String tel = config.getTelefoneEmpresa();
		if (tel == null || tel.trim().isEmpty()) { return; }
		// Same normalization as the test number: digits only, with 55 prefixed if absent.
		String num = tel.replaceAll("[^0-9]", "");
		if (!num.startsWith("55")) { num = "55" + num; }
		sb.append("\n\nhttps://wa.me/").append(num);
	}
}
