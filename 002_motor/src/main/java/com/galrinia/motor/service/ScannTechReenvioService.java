/*
 * Tracks resend requests for cash-register records sent to Scanntech. It looks records up by
 * codigo caixa and date, reads pending records in batches and confirms each stage with
 * transactional updates. The pending queries return at most 100 records, so a caller drains the
 * backlog by confirming each batch before asking again. Records left unconfirmed come back in the
 * next batch.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.ScannTechReenvio;
import com.galrinia.motor.repository.ScannTechReenvioRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
@Service
public class ScannTechReenvioService {

    private final ScannTechReenvioRepository repository;

    /**
     * Like the next lookup, this yields null when nothing matches, since it returns the entity
     * directly from a Spring Data findTop query.
     */
    public ScannTechReenvio findTopByCodigoCaixa(Long codigoCaixa){
        log.info("Buscando por codigoCaixa {}", codigoCaixa);
        return repository.findTopByCodigoCaixa(codigoCaixa);
    }

    public ScannTechReenvio findTopByCodigoCaixaAndDataRegistro(Long codigoCaixa, LocalDate dataRegistro){
        log.info("Buscando por codigoCaixa {} e dataRegistro {}", codigoCaixa, dataRegistro);
        return repository.findTopByCodigoCaixaAndDataRegistro(codigoCaixa,dataRegistro);
    }

    public List<ScannTechReenvio> registrosPendentes() {
        log.info("Buscando registros pendentes de reenvio");
        return repository.findFirst100ByReenviadoIsFalse();
    }

    /**
     * This batch keeps records whose reenviadoScanntech flag is false whatever their caixa
     * confirmation is. The next method also requires reenviadoScanntechConfirmadoCaixa to be
     * false.
     */
    public List<ScannTechReenvio> registrosPendentesReenviado() {
        log.info("Buscando registros pendentes de reenvio para scanntech");
        return repository.findFirst100ByReenviadoScanntechIsFalse();
    }

    public List<ScannTechReenvio> registrosPendentesReenviadoAndPendenteConfirmardoReenvio() {
        log.info("Buscando registros pendentes de reenvio para scanntech");
        return repository.findFirst100ByReenviadoScanntechIsFalseAndReenviadoScanntechConfirmadoCaixaIsFalse();
    }

    @Transactional
    public void salvar(ScannTechReenvio objeto) {
        log.info("Persistindo registro");
        repository.save(objeto);
        log.info("Registro persistido com sucesso");
    }

    @Transactional
    public void confirmarReenvio(Long id, LocalDate data, String tipo) {
        log.info("Confirmando reenvio com id {}, data {} e tipo {}", id, data, tipo);
        repository.confirmarReenvio(id, data, tipo);
    }

    @Transactional
    public void confirmarReenvio(Long id) {
        log.info("Confirmando reenvio com id {}", id);
        repository.confirmarReenvio(id);
    }

    @Transactional
    public void confirmarReenvioSincronizado(Long id) {
        log.info("Confirmando reenvio com id {}", id);
        repository.confirmarReenvioSincronizado(id);
    }
}
