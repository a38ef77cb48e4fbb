package com.galrinia.motor.repository;

import com.galrinia.motor.model.Produto;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ProdutoRepository extends JpaRepository<Produto, Long> {

	@Transactional
	@Modifying
	@Query("UPDATE Produto p SET p.scanntech_promocao_ativa = true, p.scanntech_idpromocao=:idpromocao, p.scanntech_promocao_leve_pague=:l1, p.scanntech_promocao_preco_fixo=:l2,"
			+ " p.scanntech_promocao_porcentagem=:l3, p.scanntech_promocao_preco=:l4, p.scanntech_promocao_leva=:l5,"
			+ " p.scanntech_promocao_paga=:l6, p.scanntech_promocao_desconto_percentual=:l7, p.scanntech_promocao_combos=:l8,"
			+ "p.scanntech_promocao_pagamento=:l9 WHERE p.codigo=:codigo")
	void ativarPromocao(Long idpromocao, String codigo, boolean l1, boolean l2, boolean l3, BigDecimal l4, BigDecimal l5,
			BigDecimal l6, BigDecimal l7, BigDecimal l8, boolean l9);
	
	@Transactional
	@Modifying
	@Query("UPDATE Produto p SET p.scanntech_promocao_ativa = false WHERE p.scanntech_idpromocao=:idpromocao")
	void desativarPromocao(Long idpromocao);

	
	@Transactional
	@Modifying
	@Query("UPDATE Produto p SET p.scanntech_promocao_ativa = false WHERE p.scanntech_idpromocao NOT IN :ids AND p.scanntech_promocao_ativa=true ")
	void desativarPromocoes(List<Long> ids);
	
	@Transactional
	@Modifying
	@Query("UPDATE Produto p SET p.scanntech_promocao_ativa = false")
	void desativarPromocoesGerais();
	
}
