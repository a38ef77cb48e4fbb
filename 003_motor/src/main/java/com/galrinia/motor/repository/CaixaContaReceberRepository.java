package com.galrinia.motor.repository;

import com.galrinia.motor.model.CaixaContaReceber;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CaixaContaReceberRepository extends JpaRepository<CaixaContaReceber, Long> {



    /**
     * Busca todos os pagamentos relacionados a um caixa específico
     * @param caixaId O ID do caixa
     * @return Lista de pagamentos do caixa
     */
    @Query("SELECT ccr FROM CaixaContaReceber ccr WHERE ccr.caixa.id = :caixaId")
    List<CaixaContaReceber> findByCaixaId(@Param("caixaId") Long caixaId);

    @Query("SELECT ccr FROM CaixaContaReceber ccr WHERE ccr.caixa.id = :caixaId")
    List<CaixaContaReceber> findByCaixaIdAndTipoPagamento(@Param("caixaId") Long caixaId);

}
