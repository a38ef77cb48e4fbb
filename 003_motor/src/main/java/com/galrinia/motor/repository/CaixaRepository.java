/*
 * Tracks whether WhatsApp notices were sent for each cash session's opening and closing. A caller
 * loads pending sessions by date, sends the notices, then passes the sent ids to the matching bulk
 * update.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.Caixa;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface CaixaRepository extends CrudRepository<Caixa, Long> {

    /**
     * A session stays in the result while either flag is false, so one notified of opening keeps
     * coming back until its closing is marked too.
     */
    @Query("SELECT c FROM Caixa c WHERE (c.notificadoAberturaWhatsapp = false OR  c.notificadoFechamentoWhatsapp = false) AND CAST(c.dataAbertura as LocalDate) >= :dataLimite   ORDER BY c.dataAbertura")
    List<Caixa> buscarNaoNotificadosPorData(LocalDate dataLimite);

    @Transactional
    @Modifying
    @Query("UPDATE Caixa c SET c.notificadoAberturaWhatsapp = true WHERE c.id IN :ids")
    void marcarAberturaComoNotificado(List<Long> ids);

    @Transactional
    @Modifying
    @Query("UPDATE Caixa c SET c.notificadoFechamentoWhatsapp = true WHERE c.id IN :ids")
    void marcarFechamentoComoNotificado(List<Long> ids);

}
