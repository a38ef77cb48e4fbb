/*
 * Reads receivable accounts for listing and for notices. Listings are paged and sorted by name,
 * optionally limited to a set of estado values. Unpaged lists can be filtered by due-date range or
 * by a due-date limit. After sending, callers stamp the date on the sent ids.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.ContaReceber;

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
public interface ContaReceberRepository extends JpaRepository<ContaReceber, Long> {

    // Consultas sem filtro

    Page<ContaReceber> findAllByOrderByNomeAsc(Pageable pageable);
    
    // Consultas filtradas por estado(s)

    Page<ContaReceber> findByEstadoInOrderByNomeAsc(List<String> estados, Pageable pageable);
    
    // Consultas filtradas por estado(s) e período
    List<ContaReceber> findByEstadoInAndVencimentoBetween(List<String> estados, LocalDate inicio, LocalDate fim);
    /**
     * LessThanEqual keeps the limit day, so a limit of the 10th returns accounts due on the 10th
     * and every earlier one, such as one due on the 3rd.
     */
    List<ContaReceber> findByEstadoInAndVencimentoLessThanEqual(List<String> estados, LocalDate dataLimite);

    /**
     * Stamps the database's CURRENT_DATE on every listed id in one statement; declares no
     * transaction of its own.
     */
    @Modifying
    @Query("UPDATE ContaReceber c SET c.notificadoPeloWhatsAppData = CURRENT_DATE WHERE c.id IN :ids")
    void marcarComoNotificadoEmLote(@Param("ids") List<Long> ids);
}
