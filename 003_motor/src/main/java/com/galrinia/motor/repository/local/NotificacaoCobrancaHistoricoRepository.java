/*
 * Queries the history of billing notices kept in the local database. Every method runs under the
 * localTransactionManager named on the interface. Entries can be checked per client since a date,
 * counted per day, or listed newest first by client or date range.
 */
package com.galrinia.motor.repository.local;

import com.galrinia.motor.model.local.NotificacaoCobrancaHistorico;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional("localTransactionManager")
public interface NotificacaoCobrancaHistoricoRepository extends JpaRepository<NotificacaoCobrancaHistorico, Long> {

    // Buscar se o cliente já foi notificado desde uma data
    @Query("SELECT COUNT(n) > 0 FROM NotificacaoCobrancaHistorico n WHERE n.clienteId = :clienteId AND n.dataNotificacao >= :desde")
    boolean clienteJaNotificadoDesde(@Param("clienteId") Long clienteId, @Param("desde") LocalDate desde);

    // Buscar notificações após uma data específica, ordenadas por data/hora decrescente
    List<NotificacaoCobrancaHistorico> findByDataNotificacaoAfterOrderByDataHoraNotificacaoDesc(LocalDate dataNotificacao);

    // Contar logs de hoje
    @Query("SELECT COUNT(n) FROM NotificacaoCobrancaHistorico n WHERE n.dataNotificacao = :hoje")
    long countByDataNotificacao(@Param("hoje") LocalDate hoje);

    List<NotificacaoCobrancaHistorico> findByClienteIdOrderByDataHoraNotificacaoDesc(Long clienteId);

    /**
     * The IS NULL test is needed because <> alone rejects rows with a null observacao, which would
     * leave real notices out of the count.
     */
    @Query("SELECT COUNT(n) FROM NotificacaoCobrancaHistorico n WHERE n.clienteId = :clienteId AND (n.observacao IS NULL OR n.observacao <> 'SEM_WHATSAPP')")
    long countNotificacoesReaisCliente(@Param("clienteId") Long clienteId);

    /**
     * Between includes both dates, so a single-day listing passes the same date twice.
     */
    List<NotificacaoCobrancaHistorico> findByDataNotificacaoBetweenOrderByDataHoraNotificacaoDesc(LocalDate dataInicial, LocalDate dataFinal);

}
