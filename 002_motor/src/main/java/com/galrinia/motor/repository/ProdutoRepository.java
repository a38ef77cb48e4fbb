/*
 * Spring Data JPA bulk updates on Produto promotion columns, writing a Scanntech promotion's type
 * flags and amounts onto the product with a given codigo, and switching promotions off by id, by
 * absence from a list, or for all products.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.Produto;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ProdutoRepository extends JpaRepository<Produto, Long> {

	/**
	 * Sets every promotion column at once, so fields not used by the promotion type are
	 * overwritten with whatever value is passed.
	 */
	@Transactional
	@Modifying
	@Query("UPDATE Produto p SET p.scanntech_promocao_ativa = true, p.scanntech_idpromocao=:idpromocao, p.scanntech_promocao_leve_pague=:levePague, p.scanntech_promocao_preco_fixo=:precoFixo,"
			+ " p.scanntech_promocao_porcentagem=:porcentagem, p.scanntech_promocao_preco=:preco, p.scanntech_promocao_leva=:leva,"
			+ " p.scanntech_promocao_paga=:paga, p.scanntech_promocao_desconto_percentual=:descontoPercentual, p.scanntech_promocao_combos=:combos,"
			+ "p.scanntech_promocao_pagamento=:pagamento WHERE p.codigo=:codigo")
	void ativarPromocao(Long idpromocao, String codigo, boolean levePague, boolean precoFixo, boolean porcentagem, BigDecimal preco, BigDecimal leva,
			BigDecimal paga, BigDecimal descontoPercentual, BigDecimal combos, boolean pagamento);
	
	@Transactional
	@Modifying
	@Query("UPDATE Produto p SET p.scanntech_promocao_ativa = false WHERE p.scanntech_idpromocao=:idpromocao")
	void desativarPromocao(Long idpromocao);

	
	/**
	 * Under SQL rules NOT IN yields unknown for a null scanntech_idpromocao, so active products
	 * without a promotion id are not matched.
	 */
	@Transactional
	@Modifying
	@Query("UPDATE Produto p SET p.scanntech_promocao_ativa = false WHERE p.scanntech_idpromocao NOT IN :ids AND p.scanntech_promocao_ativa=true ")
	void desativarPromocoes(List<Long> ids);
	
	@Transactional
	@Modifying
	@Query("UPDATE Produto p SET p.scanntech_promocao_ativa = false")
	void desativarPromocoesGerais();
	
}
