package com.galrinia.motor.service.local;

import com.galrinia.motor.model.local.EnvioRegistro;
import com.galrinia.motor.repository.local.EnvioRegistroRepository;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** Rastreio local do que a API já confirmou, por tipo, id de origem e estado. */
@Service
public class EnvioRegistroService {

    @Autowired
    private EnvioRegistroRepository repo;

    public boolean jaEnviado(String tipo, Long refId, String estado) {
        return repo.existsByTipoAndRefIdAndEstado(tipo, refId, estado);
    }

    /** Registra o envio; repetir o mesmo tipo/ref/estado não faz nada. */
    @Transactional("localTransactionManager")
    public void registrar(String tipo, Long refId, String estado) {
        if (!jaEnviado(tipo, refId, estado)) {
            repo.save(EnvioRegistro.builder().tipo(tipo).refId(refId).estado(estado).dtEnvio(LocalDateTime.now()).build());
        }
    }

    /**
     * Ids já enviados entre os informados. Um erro do banco local sobe ao chamador: tratar como
     * "nada enviado" reenviaria tudo.
     */
    public Set<Long> buscarJaEnviados(String tipo, String estado, Collection<Long> refIds) {
        if (refIds == null || refIds.isEmpty()) return Collections.emptySet();
        return repo.findRefIdsEnviados(tipo, estado, refIds);
    }

    public long totalEnviados() {
        return repo.countByTipo("VENDA");
    }
}
