/*
 * Spring Data JPA access to caixas and their vendas for Scanntech synchronisation: native queries
 * select caixas or caixa-day pairs to send, and bulk JPQL updates record a send as done, failed or
 * undone, matching caixas by number and by date or closing time.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.Caixa;
import com.galrinia.motor.model.dto.CaixaDTO;
import com.galrinia.motor.model.dto.CaixaDiaDTO;
import com.galrinia.motor.model.dto.CaixaFechamentoDTO;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface CaixaRepository extends JpaRepository<Caixa, Long> {
	
	/**
	 * Selects up to 100 caixas with status false, no send error, not yet synchronised and closed
	 * on or after the date, excluding any that still has an unsynchronised, error-free FECHADA
	 * venda with scanntech_promocao true; each row sums and counts only synchronised FECHADA and
	 * CANCELADA vendas, with COALESCE giving 0 when none match.
	 */
	@Query(value = "select id as codigo, cast(dt_fechamento as date) as dfechamento, "
			+ "round(COALESCE((select sum(valor_liquido) from venda where idcaixa=c.id and estado_venda='FECHADA' and scanntech_promocao_sincronizado=true),0.0),2) as vfechadas, "
			+ "round(COALESCE((select sum(valor_liquido) from venda where idcaixa=c.id and estado_venda='CANCELADA' and scanntech_promocao_sincronizado_cancelada=true),0.0),2) as vcanceladas, "
			+ "COALESCE((select count(id) from venda where idcaixa=c.id AND estado_venda='FECHADA' and scanntech_promocao_sincronizado=true),0) as qfechadas, "
			+ "COALESCE((select count(id) from venda where idcaixa=c.id and estado_venda='CANCELADA' and scanntech_promocao_sincronizado_cancelada=true),0) as qcanceladas "
			+ "from caixa as c "
			+ "where  status=false and erro_envio_scanntech=false and scanntech_promocao_sincronizado=false and dt_fechamento>=:dataParametro and "
			+ "id not in(select idcaixa from venda where estado_venda='FECHADA' and scanntech_promocao_sincronizado=false "
			+ "and scanntech_promocao=true and erro_envio_scanntech=false group by idcaixa) "
			+ "group by codigo,dfechamento LIMIT 100", nativeQuery = true)
	List<CaixaDTO> findCaixasPendenteEnvio(LocalDate dataParametro);

	

	/**
	 * One row per venda of a caixa with status false dated on or after the parameter, with its net
	 * value rounded to 2 places and both sync flags, ordered by venda id.
	 */
	@Query(value="SELECT DISTINCT v.id as venda, v.idcaixa AS codigo, CAST(v.dt_venda AS DATE) AS dtfechamento, "
			+ "ROUND(v.valor_liquido, 2) AS vfechadas, v.scanntech_promocao_sincronizado AS fechada, "
			+ "v.scanntech_promocao_sincronizado_cancelada AS cancelada  "
			+ "FROM venda AS v INNER JOIN  caixa AS c ON v.idcaixa = c.id  "
			+ "WHERE c.status = FALSE  AND v.dt_venda >= :dataParametro   ORDER BY  venda ", nativeQuery = true)
	List<CaixaFechamentoDTO> findCaixasEnvio(LocalDate dataParametro);
	
	
	/**
	 * Counts vendas flagged scanntech_erro_reenvio across every status-false caixa with the given
	 * number.
	 */
	@Query(value = "SELECT COUNT(*) FROM venda AS v INNER JOIN caixa AS c ON v.idcaixa = c.id "
			+ "WHERE c.status = FALSE AND c.numero = :numeroCaixa AND v.scanntech_erro_reenvio = true", 
			nativeQuery = true)
	long ticketComErroReenvioByCaixa(Integer numeroCaixa);

	/**
	 * Matches on the date part of dataAbertura, so every caixa with that number opened that day
	 * gets the error flag, payload and error text.
	 */
	@Transactional
	@Modifying
	@Query("UPDATE Caixa c SET c.erroEnvioScanntech=true, c.jsonEnvio=:json,c.erroEnvioScanntechRetorno=:erro WHERE c.numero=:numero AND DATE(c.dataAbertura)=:data")
	void marcarComErroAoEnviar(Integer numero, LocalDate data, String json, String erro);
	
	/**
	 * Only closed, unsynchronised caixas with dataFechamento up to and including limite are
	 * marked.
	 */
	@Transactional
	@Modifying
	@Query("UPDATE Caixa c SET c.sincronizado = true, c.jsonEnvio=:json,c.dataHoraEnvioScanntech=current_timestamp WHERE c.numero=:numero AND c.aberto=false AND c.sincronizado=false AND c.dataFechamento<=:limite")
	void marcarComoSincronizada(Integer numero, LocalDateTime limite, String json);
	
	
	/**
	 * Undoes synchronisation for every caixa opened on the date, clearing send time and payload.
	 */
	@Transactional
	@Modifying
	@Query("UPDATE Caixa AS c SET c.sincronizado = false,c.dataHoraEnvioScanntech=null,c.jsonEnvio=null WHERE DATE(c.dataAbertura)=:data")
	void marcarComoNaoSincronizadaByData(LocalDate data);
	
	@Transactional
	@Modifying
	@Query("UPDATE Caixa c SET c.sincronizado = false,c.dataHoraEnvioScanntech=null,c.jsonEnvio=null WHERE c.numero=:numero AND DATE(c.dataAbertura)=:data")
	void marcarComoNaoSincronizadaPorNumeroEData(Integer numero, LocalDate data);

	/**
	 * Quoted aliases keep the column labels exactly as written for the CaixaDiaDTO mapping;
	 * DISTINCT collapses many vendas of one caixa on one day into a single pair.
	 */
	@Query(value = "SELECT DISTINCT c.numero AS \"numero\", CAST(v.dt_venda AS date) AS \"data\" "
			+ "FROM venda v JOIN caixa c ON c.id = v.idcaixa WHERE v.id IN (:ids)",
			nativeQuery = true)
	List<CaixaDiaDTO> findCaixasDiasDasVendas(Collection<Long> ids);

	/**
	 * The period is half-open: vendas at inicio are included, those at fim are not.
	 */
	@Query(value = "SELECT DISTINCT c.numero AS \"numero\", CAST(v.dt_venda AS date) AS \"data\" "
			+ "FROM venda v JOIN caixa c ON c.id = v.idcaixa "
			+ "WHERE v.dt_venda >= :inicio AND v.dt_venda < :fim",
			nativeQuery = true)
	List<CaixaDiaDTO> findCaixasDiasDoPeriodo(LocalDateTime inicio, LocalDateTime fim);

	/**
	 * Marca como sincronizados com o Scanntech os caixas fechados antes de {@code fimDoDia},
	 * limpando o erro de envio; devolve a quantidade de caixas atualizados.
	 */
	@Transactional
	@Modifying
	@Query("UPDATE Caixa c SET c.sincronizado = true, c.jsonEnvio = :json, c.dataHoraEnvioScanntech = current_timestamp, "
			+ "c.erroEnvioScanntech = false, c.erroEnvioScanntechRetorno = null "
			+ "WHERE c.numero = :numero AND c.aberto = false AND c.sincronizado = false AND c.dataFechamento < :fimDoDia")
	int marcarComoSincronizadasAte(Integer numero, LocalDateTime fimDoDia, String json);

}
