/*
 * Saves products and switches promotions on or off through repository bulk updates, each in its
 * own transaction.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.Produto;
import com.galrinia.motor.repository.ProdutoRepository;

import java.math.BigDecimal;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
@Service
public class ProdutoService {

    private final ProdutoRepository repository;

    @Transactional
    public void salvar(Produto objeto) {
        log.info("Persistindo registro..");
        repository.save(objeto);
        log.info("Registro persistido com sucesso..");
    }

    @Transactional
    public void ativarPromocao(Long idpromocao, String codigo, boolean levePague, boolean precoFixo, boolean porcentagem, BigDecimal preco, BigDecimal leva, BigDecimal paga, BigDecimal descontoPercentual, BigDecimal combos, boolean pagamento) {
        log.info("Ativando promoções com o id {} e código {}", idpromocao, codigo);
        repository.ativarPromocao(idpromocao, codigo, levePague, precoFixo, porcentagem, preco, leva, paga, descontoPercentual, combos, pagamento);
        log.info("Promoções ativadas");
    }

    @Transactional
    public void desativarPromocao(Long idpromocao){
        log.info("Desativando promoções com o id {}", idpromocao);
        repository.desativarPromocao(idpromocao);
        log.info("Promoções desativadas");
    }

    @Transactional
    public void desativarPromocao(List<Long> ids){
        log.info("Desativando promoções.. com os ids {}", ids);
        // An empty list switches to the general deactivation instead of an id-based one; a null
        // list throws at isEmpty before any update.
        if(ids.isEmpty())
            repository.desativarPromocoesGerais();
        else
            repository.desativarPromocoes(ids);
        log.info("Promoções desativadas");
    }
}
