/*
 * Spring Data JPA repository for CaixaRegistradoScanntech rows, with bulk updates that set the
 * reenviar flag for one id or for every row of a date, and a lookup of rows where that flag is
 * false.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.CaixaRegistradoScanntech;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface CaixaRegistradoScanntechRepository extends JpaRepository<CaixaRegistradoScanntech, Long> {

	/**
	 * JPQL bulk update: it writes straight to the database and does not refresh entities already
	 * loaded in the persistence context.
	 */
	@Transactional
	@Modifying
	@Query("UPDATE CaixaRegistradoScanntech c SET c.reenviar = true WHERE c.id=:id")
	void marcarComoReenviarById(Long id);
	
	@Transactional
	@Modifying
	@Query("UPDATE CaixaRegistradoScanntech AS c SET c.reenviar = true WHERE c.data=:data")
	void marcarComoReenviarByData(LocalDate data);
	
	List<CaixaRegistradoScanntech> findByReenviarIsFalse();
}
