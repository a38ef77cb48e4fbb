/*
 * Drives WhatsApp notices for invoices in the estado values PENDENTE, CANCELADA and INUTILIZADA
 * through native SQL on the nfe table. Each finder returns rows of one estado whose own flag is
 * still false and whose data_cadastro is at or after the given moment. The matching update then
 * sets that flag for the sent ids.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.NFe;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface NFeRepository extends JpaRepository<NFe, Long> {

    /**
     * Sorting by id descending before LIMIT 10 keeps the ten highest ids; with fifteen unflagged
     * rows, five remain for a later call once these ten are marked.
     */
    @Query(value = "SELECT * FROM nfe WHERE estado = 'PENDENTE' AND notificado_pendente_whatsapp = false AND data_cadastro >= :data ORDER BY id DESC LIMIT 10", nativeQuery = true)
    List<NFe> buscarPendentesNaoNotificadas(@Param("data") LocalDateTime data);

    @Query(value = "SELECT * FROM nfe WHERE estado = 'CANCELADA' AND notificado_cancelada_whatsapp = false AND data_cadastro >= :data ORDER BY id DESC LIMIT 10", nativeQuery = true)
    List<NFe> buscarCanceladasNaoNotificadas(@Param("data") LocalDateTime data);

    @Query(value = "SELECT * FROM nfe WHERE estado = 'INUTILIZADA' AND notificado_inutilizada_whatsapp = false AND data_cadastro >= :data ORDER BY id DESC LIMIT 10", nativeQuery = true)
    List<NFe> buscarInutilizadasNaoNotificadas(@Param("data") LocalDateTime data);

    /**
     * Each estado has its own flag column, so marking pendente leaves the cancelada and
     * inutilizada flags of the same row as they were.
     */
    @Modifying
    @Query(value = "UPDATE nfe SET notificado_pendente_whatsapp = true WHERE id IN (:ids)", nativeQuery = true)
    void marcarPendentesComoNotificadas(@Param("ids") List<Long> ids);

    @Modifying
    @Query(value = "UPDATE nfe SET notificado_cancelada_whatsapp = true WHERE id IN (:ids)", nativeQuery = true)
    void marcarCanceladasComoNotificadas(@Param("ids") List<Long> ids);

    @Modifying
    @Query(value = "UPDATE nfe SET notificado_inutilizada_whatsapp = true WHERE id IN (:ids)", nativeQuery = true)
    void marcarInutilizadasComoNotificadas(@Param("ids") List<Long> ids);
}
