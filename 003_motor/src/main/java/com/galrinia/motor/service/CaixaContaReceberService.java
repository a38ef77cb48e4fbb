/*
 * Thin Spring service that gets the CaixaContaReceber rows tied to one caixa by passing its id
 * directly to a repository finder; the only filtering applied is whatever that finder does.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.CaixaContaReceber;
import com.galrinia.motor.repository.CaixaContaReceberRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CaixaContaReceberService {

    private static final Logger log = LoggerFactory.getLogger(CaixaContaReceberService.class);


    @Autowired
    private CaixaContaReceberRepository repository;

    public List<CaixaContaReceber> buscarPorCaixa(Long idCaixa) {
        return repository.findByCaixaIdAndTipoPagamento(idCaixa);
    }

}
