/*
 * Spring Data JPA repository for ScannTechPromocao rows: looks up one promotion by Scanntech id,
 * optionally with codigo, and bulk-deactivates either those whose id is absent from a list or all
 * of them.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.ScannTechPromocao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ScannTechPromocaoRepository extends JpaRepository<ScannTechPromocao, Long> {
	
	/**
	 * findTop returns the first match or null when none exists.
	 */
	public ScannTechPromocao findTopByIdscanntech(Long idscanntech);
	
	public ScannTechPromocao findTopByIdscanntechAndCodigo(Long idscanntech, String codigo);
	
	/**
	 * Deactivates every promotion whose idscanntech is not among the ids passed.
	 */
	@Transactional
	@Modifying
	@Query("UPDATE ScannTechPromocao p SET p.ativa = false WHERE p.idscanntech NOT IN :ids")
	void desativarPromocoesNaoPresentes(List<Long> ids);

	 @Transactional
	 @Modifying
	 @Query("UPDATE ScannTechPromocao p SET p.ativa = false")
	 void desativarPromocoesGerais();

}
