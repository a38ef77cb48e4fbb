/*
 * Saves cash-register (caixa) records and lists those still pending upload, using the reference
 * date from DataUtils. It also records each upload outcome as synchronized, failed or not
 * synchronized again. Every state change is one repository update inside a transaction, while the
 * reads run without a declared transaction.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.Caixa;
import com.galrinia.motor.model.dto.CaixaDTO;
import com.galrinia.motor.model.dto.CaixaFechamentoDTO;
import com.galrinia.motor.repository.CaixaRepository;
import com.galrinia.motor.util.DataUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
@Service
public class CaixaService {

    private final CaixaRepository repository;
    private final DataUtils dataUtils;

    @Transactional
    public void salvar(Caixa objeto) {
        log.info("Persistindo registro de caixa");
        repository.save(objeto);
        log.info("Registro de caixa persistido");
    }

    /**
     * Both listings pass the same DataUtils date to the repository, so they agree on the cut-off;
     * they differ only in the projection returned, CaixaDTO here and CaixaFechamentoDTO below.
     */
    public List<CaixaDTO> findAllPendentesEnvio(){
        log.info("Buscando registros pendentes de envio");
        return repository.findCaixasPendenteEnvio(dataUtils.data());
    }

    public List<CaixaFechamentoDTO> findAllRegistrosPendentesEnvio() {
        log.info("Buscando registros pendentes de envio");
        return repository.findCaixasEnvio(dataUtils.data());
    }

    public boolean vendasComErroNoReenvioByCaixa(Integer caixa){
        log.info("Verificando registros com erros!");
        // A null count from the repository is read as zero, so the result is true only for a count
        // of one or more.
        return Optional.ofNullable(repository.ticketComErroReenvioByCaixa(caixa)).orElse(0L) > 0;
    }


    @Transactional
    public void marcarComoSincronizada(Integer numero, LocalDateTime limite, String json) {
        log.info("Marcando caixa {} como sincronizado (fechados até {})", numero, limite);
        repository.marcarComoSincronizada(numero, limite, json);
        log.info("Registro marcado como sincronizado");
    }

    @Transactional
    public void marcarComoErroAoEnviar(Integer numero, LocalDate data, String erro, String json) {
        log.info("Marcanco caixa {} da data {} como erro ao enviar", numero, data);
        repository.marcarComErroAoEnviar(numero, data, erro, json);
        log.info("Registro marcado como erro ao enviar");
    }

    @Transactional
    public void marcarComoNaoSincronizadaPorNumeroEData(Integer numero, LocalDate data) {
        log.info("Marcando caixa {} da data {} como nao sincronizado", numero, data);
        repository.marcarComoNaoSincronizadaPorNumeroEData(numero, data);
        log.info("Registro marcado como nao sincronizado");
    }

    @Transactional
    public void marcarComoNaoSincronizada(LocalDate date) {
        log.info("Marcanco registro como nao sincronizado");
        repository.marcarComoNaoSincronizadaByData(date);
        log.info("Registro marcado como nao sincronizado");
    }
}
