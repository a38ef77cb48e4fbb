/*
 * Persists cash-register records kept for the Scanntech integration and flags them for resending.
 * Each write runs in its own Spring transaction, so the repository update commits or rolls back as
 * a unit. Reads return the records whose reenviar flag is false.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.CaixaRegistradoScanntech;
import com.galrinia.motor.repository.CaixaRegistradoScanntechRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
@Service
public class CaixaRegistradoScanntechService {

    private final CaixaRegistradoScanntechRepository repository;

    @Transactional
    public void salvar(CaixaRegistradoScanntech objeto){
        log.info("SALVANDO REGISTRO");
        repository.save(objeto);
        log.info("REGISTRO SALVA");
    }

    public List<CaixaRegistradoScanntech> findAllReenviarIsFalse(){
        return repository.findByReenviarIsFalse();
    }

    /**
     * Flags every record of the given date in one bulk repository update; the Long overload below
     * does the same for a single id.
     */
    @Transactional
    public void marcarComoReenviar(LocalDate data){
        log.info("Marcando registro para reenvio");
        repository.marcarComoReenviarByData(data);
        log.info("Registro marcado");
    }

    @Transactional
    public void marcarComoReenviar(Long id){
        log.info("Marcando registro para reenvio");
        repository.marcarComoReenviarById(id);
        log.info("Registro marcado");
    }
}
