/*
 * Reads cash withdrawals by creation time, by cash session or by notification flag. A bulk update
 * sets the flag once notices for the given ids are sent.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.Sangria;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SangriaRepository extends JpaRepository<Sangria, Long> {
    List<Sangria> findByDataCriacaoGreaterThanEqual(LocalDateTime dataCriacao);

    List<Sangria> findByIdcaixa(Long idcaixa);

    /**
     * Has no date bound, so it returns every unflagged row however old; the combined finder adds a
     * start time.
     */
    List<Sangria> findByNotificadoWhatsappFalse();

    @Modifying
    @Query("UPDATE Sangria s SET s.notificadoWhatsapp = true WHERE s.id IN :ids")
    void marcarComoNotificadoEmLote(@Param("ids") List<Long> ids);

    // Buscar apenas não notificadas a partir de uma data
    List<Sangria> findByNotificadoWhatsappFalseAndDataCriacaoGreaterThanEqual(LocalDateTime dataCriacao);
}
