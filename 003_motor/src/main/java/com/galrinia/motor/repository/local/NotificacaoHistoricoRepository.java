/*
 * Reads the general notification log by time window. Type and success filters are optional. It
 * also gives the distinct types and counts of entries after a moment.
 */
package com.galrinia.motor.repository.local;

import com.galrinia.motor.model.local.NotificacaoHistorico;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface NotificacaoHistoricoRepository extends JpaRepository<NotificacaoHistorico, Long> {
    /**
     * A null tipo or sucesso turns that filter off, so passing null for both returns every entry
     * between de and ate, both ends included, newest first.
     */
    @Query("select n from NotificacaoHistorico n " +
            "where n.dataHora >= :de and n.dataHora <= :ate " +
            "and (:tipo is null or n.tipo = :tipo) " +
            "and (:sucesso is null or n.sucesso = :sucesso) " +
            "order by n.dataHora desc")
    List<NotificacaoHistorico> buscar(
            @Param("de") LocalDateTime de,
            @Param("ate") LocalDateTime ate,
            @Param("tipo") String tipo,
            @Param("sucesso") Boolean sucesso
    );

    @Query("select distinct n.tipo from NotificacaoHistorico n order by n.tipo")
    List<String> tiposDistintos();

    long countByDataHoraAfter(LocalDateTime dataTime);

    /**
     * After is strict, so an entry stamped exactly at dataTime is not counted, matching
     * countByDataHoraAfter.
     */
    long countByDataHoraAfterAndSucesso(LocalDateTime dataTime, boolean sucesso);

}
