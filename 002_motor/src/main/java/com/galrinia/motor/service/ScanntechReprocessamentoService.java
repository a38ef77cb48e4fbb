/*
 * Puts sales back into the Scanntech send queue, marks the daily closings of the till/day pairs
 * they touch, and records each run as a history row. The public entry points are chosen ids, all
 * non-accepted sales after payment-code fixes, a whole period, or closings only, and every one
 * ends in registrar. The id-based entry points first go through reprocessar. It drops sales older
 * than the resend window, runs the repository updates in batches of LOTE ids, and gathers the
 * distinct till/day keys for ScanntechFechamentoDiarioService. Failing to save the history row is
 * only logged and does not stop the method.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.ScanntechReprocessamento;
import com.galrinia.motor.model.dto.CaixaDiaDTO;
import com.galrinia.motor.repository.CaixaRepository;
import com.galrinia.motor.repository.ScanntechReprocessamentoRepository;
import com.galrinia.motor.repository.VendaRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@PropertySource("file:${user.dir}/config.properties")
public class ScanntechReprocessamentoService {

	private static final Logger log = LoggerFactory.getLogger(ScanntechReprocessamentoService.class);

	/**
	 * Quantidade de dias que a Scanntech ainda aceita para reenvio. Vendas mais
	 * antigas são recusadas com FECHA_OPERACION_ANTIGUA.
	 */
	@Value("${scanntecth.diasmaximosreenvio:90}")
	private int diasMaximosReenvio;

	/** Identificadores por consulta. */
	private static final int LOTE = 1000;

	private final VendaRepository vendaRepository;

	private final CaixaRepository caixaRepository;

	private final ScanntechReprocessamentoRepository repository;

	private final ScanntechFechamentoDiarioService fechamentoDiarioService;

	/**
	 * Devolve para a fila de envio as vendas informadas (dentro do limite de
	 * reenvio) e marca para envio os fechamentos diários dos caixas/dias delas.
	 *
	 * Se incluirNaoMarcadas for verdadeiro, marca também como elegíveis as vendas
	 * com scanntech_promocao = false. Se reenviarAceitas for verdadeiro, prepara
	 * também o reenvio das vendas já aceitas.
	 */
	@Transactional
	public ScanntechReprocessamento reprocessarVendas(final List<Long> ids, final boolean incluirNaoMarcadas,
			final boolean reenviarAceitas, final String modo, final LocalDate inicio, final LocalDate fim) {
		// The note is set only when unmarked sales are included; reprocessar may append the count
		// of sales left out.
		return reprocessar(ids, incluirNaoMarcadas, reenviarAceitas, modo, inicio, fim,
				incluirNaoMarcadas ? "Incluídas vendas com scanntech_promocao = false" : null);
	}

	/** Data mais antiga aceita para reenviar vendas e fechamentos para a Scanntech. */
	public LocalDate limiteReenvio() {
		// With the default of 90 days, the limit is the date 90 days before today, so a sale from
		// 91 days ago is excluded.
		return LocalDate.now().minusDays(diasMaximosReenvio);
	}

	/** Quantidade de dias aceita para reenviar vendas e fechamentos para a Scanntech. */
	public int getDiasMaximosReenvio() {
		return diasMaximosReenvio;
	}

	private ScanntechReprocessamento reprocessar(List<Long> ids, final boolean incluirNaoMarcadas,
			final boolean reenviarAceitas, final String modo, final LocalDate inicio, final LocalDate fim,
			String observacao) {
		// Start of the limit day, so a sale at any time on that day still qualifies.
		final LocalDateTime limite = limiteReenvio().atStartOfDay();
		final List<Long> todas = ids;
		// Keeps only the ids the query returns for each batch of LOTE, so later steps work on the
		// filtered list.
		ids = lotes(todas).flatMap(lote -> vendaRepository.findIdsComDataDesde(lote, limite).stream())
				.collect(Collectors.toList());
		// Counts every input id the query did not return, e.g. 1200 ids in and 1150 returned gives
		// 50.
		final int foraDoPrazo = todas.size() - ids.size();
		if (foraDoPrazo > 0) {
			log.warn("{} venda(s) com mais de {} dias não reenviada(s): a Scanntech recusa (FECHA_OPERACION_ANTIGUA)",
					foraDoPrazo, diasMaximosReenvio);
			// Appends to any earlier note with " | " as separator, or starts a new note when there
			// is none; abbreviate cuts the result to 1000 characters.
			observacao = StringUtils.abbreviate(StringUtils.defaultString(observacao)
					+ (observacao == null ? "" : " | ") + foraDoPrazo + " venda(s) com mais de " + diasMaximosReenvio
					+ " dias não reenviada(s): a Scanntech recusa sem liberação (FECHA_OPERACION_ANTIGUA)", 1000);
		}
		log.info("Reprocessando {} venda(s) (modo {}, incluir não marcadas: {}, reenviar aceitas: {})", ids.size(),
				modo, incluirNaoMarcadas, reenviarAceitas);

		// Runs before the prepare steps, so those already see the sales marked as eligible.
		if (incluirNaoMarcadas) {
			emLotes(ids, vendaRepository::marcarComoElegivelScanntech);
		}
		// The total adds the counts returned by each step, and the accepted-sales step contributes
		// 0 when it is skipped.
		final int vendas = emLotes(ids, vendaRepository::prepararReenvioCancelamento)
				+ (reenviarAceitas ? emLotes(ids, vendaRepository::prepararReenvioDeAceitas) : 0)
				+ emLotes(ids, vendaRepository::prepararReprocessamento);
		// The set removes till/day pairs repeated across sales and batches.
		final Set<List<Object>> dias = lotes(ids)
				.flatMap(lote -> caixaRepository.findCaixasDiasDasVendas(lote).stream())
				.map(ScanntechReprocessamentoService::chave).collect(Collectors.toSet());
		// Passes false here, while the period-based methods pass true.
		final int fechamentos = fechamentoDiarioService.marcarParaEnvio(dias, false, "Reprocessamento manual (" + modo + ")");
		// The record stores the filtered ids, not the ones received.
		return registrar(modo, inicio, fim, vendas, fechamentos, ids, observacao);
	}

	/**
	 * Aplica as correções de código Scanntech às formas de pagamento e aos
	 * pagamentos de vendas não aceitas desde {@code inicio}, e devolve para a fila
	 * de envio as vendas não aceitas desde então, marcando os fechamentos diários
	 * dos caixas/dias tocados.
	 */
	@Transactional
	public ScanntechReprocessamento reprocessarTudoNaoAceito(final Map<Long, Long> correcoes,
			final Map<Long, String> nomes, final LocalDate inicio, final LocalDate fim) {
		// Only the start date filters; fim is just recorded.
		final LocalDateTime desde = inicio.atStartOfDay();
		// Each entry maps a payment form id to its new Scanntech code, and the pending payments
		// are fixed before the form itself. The summary text looks like "5 - Cartão -> 12 (3
		// pagamentos)", and entries are joined by "; ".
		final String aplicadas = correcoes.entrySet().stream().map(c -> {
			final int pagamentos = vendaRepository.corrigirCodigoScanntechDosPagamentosNaoAceitos(c.getValue(),
					c.getKey(), desde);
			vendaRepository.corrigirCodigoScanntechDaForma(c.getValue(), c.getKey());
			log.info("Forma de pagamento {} ({}) passou a usar o código Scanntech {}; {} pagamento(s) de vendas não aceitas corrigido(s)",
					c.getKey(), nomes.get(c.getKey()), c.getValue(), pagamentos);
			return c.getKey() + " - " + nomes.get(c.getKey()) + " -> " + c.getValue() + " (" + pagamentos + " pagamentos)";
		}).collect(Collectors.joining("; "));
		// Queried after the corrections; reprocessar still removes the ones older than the resend
		// window.
		final List<Long> ids = vendaRepository.findIdsNaoAceitosDesde(desde);
		// An empty corrections map leaves the note null.
		return reprocessar(ids, false, false, "TUDO_NAO_ACEITO", inicio, fim,
				aplicadas.isEmpty() ? null : StringUtils.abbreviate("Formas de pagamento corrigidas: " + aplicadas, 1000));
	}

	/**
	 * Devolve para a fila de envio todas as vendas do período e marca para
	 * reenvio os fechamentos diários desses caixas/dias. Vendas anteriores ao
	 * limite de reenvio ficam de fora.
	 */
	@Transactional
	public ScanntechReprocessamento reprocessarPeriodo(final LocalDate inicio, final LocalDate fim) {
		// Clamps the start to the resend limit: a start 120 days ago with a 90-day window becomes
		// 90 days ago.
		final LocalDateTime de = (inicio.isBefore(limiteReenvio()) ? limiteReenvio() : inicio).atStartOfDay();
		// Exclusive end at the next midnight, so the whole last day is included.
		final LocalDateTime ate = fim.plusDays(1).atStartOfDay();
		log.info("Reprocessando o período completo de {} a {} (limite da Scanntech: {})", inicio, fim, de.toLocalDate());
		final int vendas = vendaRepository.prepararReprocessamentoPorPeriodo(de, ate);
		final Set<List<Object>> dias = caixaRepository.findCaixasDiasDoPeriodo(de, ate).stream()
				.map(ScanntechReprocessamentoService::chave).collect(Collectors.toSet());
		final int fechamentos = fechamentoDiarioService.marcarParaEnvio(dias, true, "Reprocessamento do período completo");
		// No id list is recorded, because the sales are chosen by date.
		return registrar("PERIODO_COMPLETO", inicio, fim, vendas, fechamentos, Collections.emptyList(), null);
	}

	/**
	 * Marca para recálculo e reenvio os fechamentos diários do período.
	 */
	@Transactional
	public ScanntechReprocessamento reenviarFechamentos(final LocalDate inicio, final LocalDate fim) {
		log.info("Reenviando fechamentos diários de {} a {}", inicio, fim);
		// Unlike reprocessarPeriodo, the start is not clamped to the resend limit.
		final Set<List<Object>> dias = caixaRepository.findCaixasDiasDoPeriodo(inicio.atStartOfDay(), fim.plusDays(1).atStartOfDay())
				.stream().map(ScanntechReprocessamentoService::chave).collect(Collectors.toSet());
		final int fechamentos = fechamentoDiarioService.marcarParaEnvio(dias, true, "Recalcular e reenviar fechamentos do período");
		return registrar("FECHAMENTOS", inicio, fim, 0, fechamentos, Collections.emptyList(), null);
	}

	/**
	 * Returns the last 200 runs, or an empty list when the query fails, so callers always get a
	 * list.
	 */
	public List<ScanntechReprocessamento> ultimos() {
		try {
			return repository.findUltimos(200);
		} catch (final Exception e) {
			log.error("Erro ao consultar histórico de reprocessamentos", e);
			return Collections.emptyList();
		}
	}

	private ScanntechReprocessamento registrar(final String modo, final LocalDate inicio, final LocalDate fim,
			final int vendas, final int fechamentos, final List<Long> ids, final String observacao) {
		// The user is the OS login name plus "@" and COMPUTERNAME (empty when unset), cut to 100
		// characters. Sales are stored as comma-separated ids, giving "" for an empty list.
		final ScanntechReprocessamento r = ScanntechReprocessamento.builder()
				.dataHora(LocalDateTime.now())
				.modo(modo)
				.dataInicio(inicio)
				.dataFim(fim)
				.qtdVendas(vendas)
				.qtdFechamentos(fechamentos)
				.vendas(ids.stream().map(String::valueOf).collect(Collectors.joining(",")))
				.usuario(StringUtils.abbreviate(System.getProperty("user.name") + "@"
						+ StringUtils.defaultString(System.getenv("COMPUTERNAME")), 100))
				.observacao(observacao)
				.build();
		// The work is already done at this point, so an insert failure is logged and the built
		// record is still returned.
		try {
			repository.inserir(r);
		} catch (final Exception e) {
			log.error("Reprocessamento feito, mas não foi possível registrá-lo no banco local", e);
		}
		log.info("Reprocessamento {}: {} venda(s) voltaram para a fila e {} fechamento(s) diário(s) marcados", modo,
				vendas, fechamentos);
		return r;
	}

	/**
	 * Uses the closing service's key builder so these keys match the ones it compares.
	 */
	private static List<Object> chave(final CaixaDiaDTO d) {
		return ScanntechFechamentoDiarioService.chave(d.getNumero(), d.getData());
	}

	/**
	 * Ceiling division gives the batch count: 2500 ids give [0,1000), [1000,2000) and [2000,2500),
	 * and an empty list gives no batches.
	 */
	private static <T> Stream<List<T>> lotes(final List<T> itens) {
		return IntStream.range(0, (itens.size() + LOTE - 1) / LOTE)
				.mapToObj(i -> itens.subList(i * LOTE, Math.min((i + 1) * LOTE, itens.size())));
	}

	/**
	 * Adds the results of the action for each batch; an empty list gives 0.
	 */
	private static <T> int emLotes(final List<T> itens, final Function<List<T>, Integer> acao) {
		return lotes(itens).mapToInt(acao::apply).sum();
	}

	public ScanntechReprocessamentoService(final VendaRepository vendaRepository, final CaixaRepository caixaRepository,
			final ScanntechReprocessamentoRepository repository,
			final ScanntechFechamentoDiarioService fechamentoDiarioService) {
		this.vendaRepository = vendaRepository;
		this.caixaRepository = caixaRepository;
		this.repository = repository;
		this.fechamentoDiarioService = fechamentoDiarioService;
	}

}
