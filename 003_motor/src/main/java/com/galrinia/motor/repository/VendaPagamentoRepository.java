/*
 * Lists payments belonging to one cash session's sales.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.VendaPagamento;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface VendaPagamentoRepository extends JpaRepository<VendaPagamento, Long> {


    /**
     * Only payments of sales whose estado is 'FECHADA' are kept; the session is matched on the
     * sale's idcaixa.
     */
    @Query("SELECT vp FROM VendaPagamento vp WHERE vp.venda.idcaixa = :caixaId AND vp.venda.estado = 'FECHADA'")
    List<VendaPagamento> findPagamentosByCaixaIdAndVendaFechada(@Param("caixaId") Long caixaId);

}
