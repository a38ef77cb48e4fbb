package com.galrinia.motor.repository.local;

import com.galrinia.motor.model.local.EnvioHistorico;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Consultas do historico de envios.
 */
public interface EnvioHistoricoRepository extends JpaRepository<EnvioHistorico, Long> {

   /**
    * Consulta filtrada por data/hora, tipo e sucesso. Parametros {@code null}
    * sao ignorados (nao filtram).
    */
   @Query("select h from EnvioHistorico h "
         + "where h.dataHora between :de and :ate "
         + "and (:tipo is null or h.tipo = :tipo) "
         + "and (:sucesso is null or h.sucesso = :sucesso) "
         + "order by h.dataHora desc")
   List<EnvioHistorico> buscar(@Param("de") LocalDateTime de,
                               @Param("ate") LocalDateTime ate,
                               @Param("tipo") String tipo,
                               @Param("sucesso") Boolean sucesso);

   /** Tipos distintos registrados (para popular o filtro). */
   @Query("select distinct h.tipo from EnvioHistorico h order by h.tipo")
   List<String> tiposDistintos();
}
