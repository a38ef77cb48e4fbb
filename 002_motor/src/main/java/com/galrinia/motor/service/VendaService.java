/*
 * Wraps VendaRepository for the Scanntech sync flow. Transactional methods set a sale's sync
 * status: synced, synced after error, cancelled, error, or HTTP 400, or reset it by date and till.
 * Query methods return the next batch to send, retry or cancel. The pending queries share filters
 * built here: the oldest date still accepted, the movement dates Scanntech requested in the last
 * 30 days, and the current date from DataUtils.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.Venda;
import com.galrinia.motor.repository.ScanntechSolicitacaoRepository;
import com.galrinia.motor.repository.VendaRepository;
import com.galrinia.motor.util.DataUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@PropertySource("file:${user.dir}/config.properties")
public class VendaService {

	private static final Logger log = LoggerFactory.getLogger(VendaService.class);

	private static final List<String> ESTADOS_ENVIAVEIS = Arrays.asList("FECHADA", "CANCELADA");

	private final VendaRepository repository;

	private final DataUtils dataUtils;

	private final ScanntechSolicitacaoRepository solicitacaoRepository;

	/**
	 * Same property and default as ScanntechReprocessamentoService, so both apply the same window.
	 */
	@Value("${scanntecth.diasmaximosreenvio:90}")
	private int diasMaximosReenvio;

	@Transactional
	public void salvar(final Venda objeto) {
		log.info("Persistindo registro");
		repository.save(objeto);
		log.info("Registro persistido com sucesso");
	}

	@Transactional
	public void marcarComoSincronizada(final Long id, final String json) {
		log.info("Marcando registro como sincronizada");
		repository.marcarComoSincronizada(id, json);
		log.info("Registro marcado como sincronizada");
	}

	@Transactional
	public void marcarComoSincronizadaPosErro(final Long id, final String json) {
		log.info("Marcando registro como sincronizada pós erro");
		repository.marcarComoSincronizadaPosErro(id, json);
		log.info("Registro marcado como sincronizada pós erro");
	}

	@Transactional
	public void marcarComoSincronizadaCancelada(final Long id, final String json) {
		log.info("Marcanco registro como sincronizada cancelada id {} json {}", id, json);
		repository.marcarComoSincronizadaCancelada(id, json);
		log.info("Registro marcado como sincronizada cancelada");
	}

	@Transactional
	public void marcarComoNaoSincronizadaPorData(final LocalDate data) {
		log.info("Marca registro como não sincronizada por data {}", data);
		repository.marcarComoNaoSincronizadaByData(data);
		log.info("Registro marcado como não sincronizada");
	}

	@Transactional
	public void marcarComoNaoSincronizadaPorNumeroCaixaEData(final Integer numeroCaixa, final LocalDate data) {
		log.info("Marcando registros como não sincronizados para o caixa {} na data {}", numeroCaixa, data);
		repository.marcarComoNaoSincronizadaByNumeroCaixaAndData(numeroCaixa, data);
		log.info("Registros marcados como não sincronizados");
	}

	@Transactional
	public void marcarComoErroAoEnviar(final Long id, final String erro, final String json) {
		log.info("Marcando registro como erro ao enviar id {} erro {} json {}", id, erro, json);
		repository.marcarComErroAoEnviar(id, erro, json);
		log.info("Registro marcado como erro ao enviar");
	}

	/**
	 * Marca a venda como rejeitada pela Scanntech (HTTP 400).
	 *
	 * @param id identificador da venda
	 * @param erro mensagem de erro
	 * @param json resposta de erro da Scanntech
	 */
	@Transactional
	public void marcarComoErro400(final Long id, final String erro, final String json) {
		log.info("Marcando registro como erro 400 ao enviar id {} erro {} json {}", id, erro, json);
		repository.marcarComErro400(id, erro, json);
		log.info("Registro marcado como erro 400 ao enviar");
	}

	public List<Venda> erroAoSincronizar() {
		log.info("Buscando vendas fechadas que tiveram erros ao sincronizar");

		// Only the first page of 100 is fetched per call, filtered by the resend limit and the
		// requested dates.
		return repository.findPendentesDeNovaTentativa(limiteScanntech(), datasSolicitadas(), PageRequest.of(0, 100));
	}

	public List<Venda> canceladasNaoSincronizadasComoFechadas() {
		log.info("Buscando vendas canceladas não sincronizadas como fechadas");

		// Derived query: up to 100 cancelled sales with sincronizado false, promotion flag true
		// and no send error.
		return repository.findFirst100ByEstadoAndSincronizadoIsFalseAndScanntechPromocaoIsTrueAndErroEnvioScanntechIsFalse("CANCELADA");
	}

	public List<Venda> canceladasNaoSincronizadas() {
		log.info("Buscando vendas canceladas não sincronizadas");

		// Same as above, but filters on sincronizadoCancelada false instead of sincronizado.
		return repository.findFirst100ByEstadoAndSincronizadoCanceladaIsFalseAndScanntechPromocaoIsTrueAndErroEnvioScanntechIsFalse("CANCELADA");
	}

	public List<Venda> canceladasNaoSincronizadasCanceladas() {
		log.info("Buscando vendas canceladas não sincronizadas canceladas");

		// Cancelled sales already synced (sincronizado true) whose cancellation is not yet synced.
		return repository.findFirst100ByEstadoAndSincronizadoIsTrueAndSincronizadoCanceladaIsFalseAndScanntechPromocaoIsTrueAndErroEnvioScanntechIsFalse("CANCELADA");
	}

	/**
	 * Busca uma venda pelo código interno.
	 *
	 * @param id código da venda
	 * @return venda encontrada
	 */
	public Optional<Venda> findById(final Long id) {
		return repository.findById(id);
	}

	/** Vendas pendentes de envio, até 500 por vez. */
	public List<Venda> pendentesDeEnvio() {
		// At most 500 per call (page 0), with the start of the DataUtils date, the resend limit
		// and the requested dates.
		return repository.findPendentesDeEnvio(dataUtils.data().atStartOfDay(), limiteScanntech(), datasSolicitadas(),
				PageRequest.of(0, 500));
	}

	public List<Venda> cancelamentosPendentes() {
		// Same filters and page size as pendentesDeEnvio, for cancellations.
		return repository.findCancelamentosPendentes(dataUtils.data().atStartOfDay(), limiteScanntech(), datasSolicitadas(),
				PageRequest.of(0, 500));
	}

	/** Total de vendas pendentes de envio. */
	public long quantidadePendentesDeEnvio() {
		// Same filters as pendentesDeEnvio without paging, so it gives the full total beyond the
		// first 500.
		return repository.countPendentesDeEnvio(dataUtils.data().atStartOfDay(), limiteScanntech(), datasSolicitadas());
	}

	/**
	 * Data mais antiga que ainda pode ser enviada para a Scanntech.
	 */
	private LocalDateTime limiteScanntech() {
		// Same formula as limiteReenvio in ScanntechReprocessamentoService, taken at the start of
		// the day.
		return LocalDate.now().minusDays(diasMaximosReenvio).atStartOfDay();
	}

	/**
	 * Datas de movimentos solicitadas pela Scanntech nos últimos 30 dias. Sem
	 * nenhuma, usa uma data sentinela que não casa com nenhuma venda.
	 */
	private List<LocalDate> datasSolicitadas() {
		// Copies into an ArrayList so the sentinel can be added whatever list type the repository
		// returns.
		List<LocalDate> datas = new ArrayList<>(solicitacaoRepository.datasSolicitadasDesde(
				"MOVIMIENTOS", LocalDateTime.now().minusDays(30)));
		if (datas.isEmpty()) {
			datas.add(LocalDate.of(1900, 1, 1));
		}
		return datas;
	}

	/** Quantidade de vendas rejeitadas pela Scanntech (HTTP 400) desde a data informada. */
	public long rejeitadasPelaScanntechDesde(final LocalDateTime data) {
		// The date bound is inclusive, so sales closed exactly at data are counted.
		return repository.countByScanntechErro400IsTrueAndDataFechamentoGreaterThanEqual(data);
	}

	public VendaService(final VendaRepository repository, final DataUtils dataUtils,
			final ScanntechSolicitacaoRepository solicitacaoRepository) {
		this.repository = repository;
		this.dataUtils = dataUtils;
		this.solicitacaoRepository = solicitacaoRepository;
	}
}
