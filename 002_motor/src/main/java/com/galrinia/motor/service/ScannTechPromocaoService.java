/*
 * Stores Scanntech promotion records and looks them up by idscanntech, optionally narrowed by
 * codigo, returning the single top match from the repository. Deactivation runs as one
 * transactional bulk update.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.ScannTechPromocao;
import com.galrinia.motor.repository.ScannTechPromocaoRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
@Service
public class ScannTechPromocaoService {

    private final ScannTechPromocaoRepository repository;

    /**
     * With no match, a Spring Data findTop query returning an entity yields null, so callers must
     * check the result.
     */
    public ScannTechPromocao findTopByIdscanntech(Long idscanntech){
        log.info("Buscando por idscanntech {}", idscanntech);
        return repository.findTopByIdscanntech(idscanntech);
    }

    public ScannTechPromocao findTopByIdscanntechAndCodigo(Long idscanntech , String codigo){
        log.info("Buscando por idscanntech {} e codigo {}", idscanntech, codigo);
        return repository.findTopByIdscanntechAndCodigo(idscanntech, codigo);
    }

    @Transactional
    public void salvar(ScannTechPromocao objeto) {
        log.info("Gravando registro na base dados");
        repository.save(objeto);
        log.info("Registro gravado..");
    }


    @Transactional
    public void desativarPromocoes(List<Long> ids) {
        log.info("Desativamento promoções");
        // An empty list means the general deactivation. Otherwise the ids go to
        // desativarPromocoesNaoPresentes, a different repository query from the id-based one
        // ProdutoService uses.
        if(ids.isEmpty())
            repository.desativarPromocoesGerais();
        else
            repository.desativarPromocoesNaoPresentes(ids);
        log.info("Promoções desativadas..");
    }
}
