/*
 * Records which referenced items already had a notice of a given tipo and estado. Callers can
 * check one refId or filter many at once.
 */
package com.galrinia.motor.repository.local;

import com.galrinia.motor.model.local.NotificacaoRegistro;

import java.util.Collection;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface NotificacaoRegistroRepository extends JpaRepository<NotificacaoRegistro, Long> {
    boolean existsByTipoAndRefIdAndEstado(String tipo, Long refId, String estado);

    /**
     * The result is a Set, so a refId with several matching rows appears once; requested ids
     * missing from it have no record for that tipo and estado.
     */
    @Query("SELECT n.refId FROM NotificacaoRegistro n WHERE n.tipo = :tipo AND n.estado = :estado AND n.refId IN :refIds")
    Set<Long> findRefIdsNotificados(@Param("tipo") String tipo, @Param("estado") String estado, @Param("refIds") Collection<Long> refIds);

}
