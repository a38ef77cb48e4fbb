/*
 * Reads payable accounts for listing and for notices. Callers get paged listings sorted by
 * description, optionally limited to a set of estado values, or an unpaged list by estado and
 * due-date range, where Between includes both ends. After sending, they stamp the date on the sent
 * ids in one update.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.ContaPagar;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ContaPagarRepository extends JpaRepository<ContaPagar, Long> {

    // Consultas sem filtro
    Page<ContaPagar> findAllByOrderByDescricaoAsc(Pageable pageable);

    // Consultas filtradas por estado(s)
    Page<ContaPagar> findByEstadoInOrderByDescricaoAsc(List<String> estados, Pageable pageable);

    // Consultas filtradas por estado(s) e período (vencimento)
    List<ContaPagar> findByEstadoInAndDataVencimentoBetween(List<String> estados, LocalDate inicio, LocalDate fim);

    /**
     * The date comes from the database's CURRENT_DATE, not the application clock, and unlike the
     * cash repository's updates this method declares no transaction of its own.
     */
    @Modifying
    @Query("UPDATE ContaPagar c SET c.notificadoPeloWhatsAppData = CURRENT_DATE WHERE c.id IN :ids")
    void marcarComoNotificadoEmLote(@Param("ids") List<Long> ids);
}
