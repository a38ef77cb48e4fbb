/*
 * Records which references were already notified in which estado, keyed by tipo, refId and estado,
 * in the local store through the localTransactionManager. registrar inserts a key only when it is
 * absent, and registrarLote does the same for each id in a list. buscarJaNotificados returns which
 * of a set of ids are already recorded, so callers can skip them.
 */
package com.galrinia.motor.service.local;

import com.galrinia.motor.model.local.NotificacaoRegistro;
import com.galrinia.motor.repository.local.NotificacaoRegistroRepository;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NotificacaoRegistroService {

    private static final Logger log = LoggerFactory.getLogger(NotificacaoRegistroService.class);

    @Autowired
    private NotificacaoRegistroRepository repo;

    public boolean jaNotificado(String tipo, Long refId, String estado) {
        return repo.existsByTipoAndRefIdAndEstado(tipo, refId, estado);
    }

    @Transactional("localTransactionManager")
    public void registrar(String tipo, Long refId, String estado) {
        try {
            // Checking before inserting means repeated calls for the same key leave one record;
            // errors are logged and swallowed, so callers never see a failed registration.
            if (!repo.existsByTipoAndRefIdAndEstado(tipo, refId, estado)) {
                repo.save(NotificacaoRegistro.builder()
                        .tipo(tipo)
                        .refId(refId)
                        .estado(estado)
                        .dtEnvio(LocalDateTime.now())
                        .build());
            }
        } catch (Exception e) {
            log.warn("Erro ao registrar notificacao H2 tipo={} refId={} estado={}: {}", tipo, refId, estado, e.getMessage());
        }
    }

    @Transactional("localTransactionManager")
    public void registrarLote(String tipo, List<Long> refIds, String estado) {
        // The calls go straight to this instance, so they run in this method's transaction instead
        // of each opening its own; a null refIds throws NullPointerException here.
        for (Long refId : refIds) {
            registrar(tipo, refId, estado);
        }
    }

    public Set<Long> buscarJaNotificados(String tipo, String estado, Collection<Long> refIds) {
        // Null or empty input skips the query.
        if (refIds == null || refIds.isEmpty()) return Collections.emptySet();
        try {
            return repo.findRefIdsNotificados(tipo, estado, refIds);
        } catch (Exception e) {
            // On failure no id counts as notified, so callers such as
            // VendaService.buscarNaoNotificadas treat every candidate as still pending.
            log.warn("Erro ao buscar notificados H2: {}", e.getMessage());
            return Collections.emptySet();
        }
    }
}
