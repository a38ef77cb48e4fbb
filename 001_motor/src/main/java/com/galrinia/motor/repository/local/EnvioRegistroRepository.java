package com.galrinia.motor.repository.local;

import com.galrinia.motor.model.local.EnvioRegistro;

import java.util.Collection;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Registro de envios do Motor: a base da decisao "enviar ou nao".
 */
public interface EnvioRegistroRepository extends JpaRepository<EnvioRegistro, Long> {

   boolean existsByTipoAndRefIdAndEstado(String tipo, Long refId, String estado);

   /**
    * Dado um tipo/estado e um conjunto de ids do ERP, devolve os ids que o Motor
    * JA enviou com aquele estado. Usado para filtrar o lote pendente.
    */
   @Query("select r.refId from EnvioRegistro r "
         + "where r.tipo = :tipo and r.estado = :estado and r.refId in :refIds")
   Set<Long> findRefIdsEnviados(@Param("tipo") String tipo,
                                @Param("estado") String estado,
                                @Param("refIds") Collection<Long> refIds);

   long countByTipo(String tipo);

   /** Remove o(s) registro(s) de envio de um item. */
   void deleteByTipoAndRefIdAndEstado(String tipo, Long refId, String estado);
}
