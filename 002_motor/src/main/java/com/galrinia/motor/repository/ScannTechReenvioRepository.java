/*
 * Spring Data JPA repository for ScannTechReenvio records: finds them by caixa code and date,
 * fetches batches of at most 100 still pending by the reenviado or reenviadoScanntech flags, and
 * bulk-updates those flags once a resend is confirmed.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.ScannTechReenvio;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ScannTechReenvioRepository extends JpaRepository<ScannTechReenvio, Long> {

	public ScannTechReenvio findTopByCodigoCaixa(Long codigoCaixa);

	/**
	 * The First100 keyword limits each batch to 100 rows.
	 */
	public List<ScannTechReenvio> findFirst100ByReenviadoIsFalse();

	public List<ScannTechReenvio> findFirst100ByReenviadoScanntechIsFalse();

	/**
	 * Pending rows must have both the Scanntech flag and the caixa confirmation flag false.
	 */
	public List<ScannTechReenvio> findFirst100ByReenviadoScanntechIsFalseAndReenviadoScanntechConfirmadoCaixaIsFalse();
	
	public ScannTechReenvio findTopByCodigoCaixaAndDataRegistro(Long codigoCaixa, LocalDate dataRegistro);
	
	/**
	 * Confirms every record matching the caixa code, date and tipo together.
	 */
	@Transactional
	@Modifying
	@Query("UPDATE ScannTechReenvio p SET p.reenviado = true WHERE p.codigoCaixa =:id AND p.dataRegistro=:data and p.tipo=:tipo")
	void confirmarReenvio(Long id, LocalDate data, String tipo);

	@Transactional
	@Modifying
	@Query("UPDATE ScannTechReenvio r SET r.reenviado = true WHERE r.id=:id ")
	void confirmarReenvio(Long id);
	
	
	/**
	 * Sets both flags, which removes the row from both Scanntech pending queries.
	 */
	@Transactional
	@Modifying
	@Query("UPDATE ScannTechReenvio c SET c.reenviadoScanntech = true, c.reenviadoScanntechConfirmadoCaixa = true  WHERE c.id=:id")
	void confirmarReenvioSincronizado(Long id);

}
