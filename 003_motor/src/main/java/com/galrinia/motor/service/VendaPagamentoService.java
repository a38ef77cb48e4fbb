/*
 * Passes a cash register id to the repository query and returns its payments unchanged; the
 * restriction to closed sales lives in that repository method.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.VendaPagamento;
import com.galrinia.motor.repository.VendaPagamentoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VendaPagamentoService {

	@Autowired
	private VendaPagamentoRepository repository;

	/** Pagamentos das vendas fechadas do caixa. */
	public List<VendaPagamento> buscarPorCaixa(Long idCaixa) {
		return repository.findPagamentosByCaixaIdAndVendaFechada(idCaixa);
	}
}
