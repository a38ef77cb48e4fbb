/*
 * Exercises ScannTechPromocaoTask.consultar against products stored in pdv. The first test checks
 * that promotions mark products by barcode with the promotion id, type flags and a payment-bin
 * row, and that product 3, holding promotion 999, ends inactive. The second test points url_1 at
 * an unreachable host and moves the original address to url_2. The product must still end active,
 * which only happens if the task fell back to url_2.
 */
package com.galrinia.motor.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galrinia.motor.ContextoScanntechTeste;
import com.galrinia.motor.integracao.scanntech.ws.ScannTechUtils;
import com.galrinia.motor.task.scanntech.ScannTechPromocaoTask;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

class ScannTechPromocaoTaskTest extends ContextoScanntechTeste {

    @Autowired
    ScannTechPromocaoTask task;

    @Autowired
    ScannTechUtils scannTechUtils;

    @Test
    void promocoesAceitasMarcamOsProdutosEDesativamAsQueSairam() {
        pdv.update("INSERT INTO produto (id, codigo) VALUES (1, '7890000000011'), (2, '7890000000028')");
        // Product 3 starts active with promotion 999; after consultar it must be inactive, as the
        // assertion message states.
        pdv.update("INSERT INTO produto (id, codigo, scanntech_idpromocao, scanntech_promocao_ativa) VALUES (3, '7890000000035', 999, true)");

        task.consultar();

        Map<String, Object> leva = pdv.queryForMap("SELECT * FROM produto WHERE id = 1");
        assertEquals(true, leva.get("scanntech_promocao_ativa"));
        assertEquals(101L, leva.get("scanntech_idpromocao"));
        assertEquals(true, leva.get("scanntech_promocao_leve_pague"));
        Map<String, Object> fixo = pdv.queryForMap("SELECT * FROM produto WHERE id = 2");
        assertEquals(true, fixo.get("scanntech_promocao_preco_fixo"));
        assertEquals(true, fixo.get("scanntech_promocao_pagamento"));
        assertEquals(false, pdv.queryForObject("SELECT scanntech_promocao_ativa FROM produto WHERE id = 3", Boolean.class),
                "promoção pendente (não aceita) não ativa o produto e a antiga sai");
        assertEquals(1, pdv.queryForObject("SELECT COUNT(*) FROM scanntech_promocao_tipo_pagamento_bin WHERE bin = '411111'", Integer.class));
    }

    @Test
    void urlPrincipalForaDoArPassaParaAReservaComPorta() {
        pdv.update("INSERT INTO produto (id, codigo) VALUES (1, '7890000000011')");
        // The original url_1 is kept so it can serve as url_2 and be put back in the finally
        // block.
        Object principal = ReflectionTestUtils.getField(scannTechUtils, "url_1");
        // The .invalid top-level domain never resolves, so the request to url_1 fails.
        ReflectionTestUtils.setField(scannTechUtils, "url_1", "http://scanntech-principal.invalid");
        ReflectionTestUtils.setField(scannTechUtils, "url_2", principal);
        // Clearing urlAtiva and ultimaConsultaComSucesso makes consultar start from url_1 without
        // state carried over from an earlier run.
        ReflectionTestUtils.setField(scannTechUtils, "urlAtiva", null);
        ReflectionTestUtils.setField(task, "ultimaConsultaComSucesso", 0L);
        try {
            task.consultar();
        } finally {
            ReflectionTestUtils.setField(scannTechUtils, "url_1", principal);
            ReflectionTestUtils.setField(scannTechUtils, "url_2", "");
            ReflectionTestUtils.setField(scannTechUtils, "urlAtiva", null);
            ReflectionTestUtils.setField(task, "ultimaConsultaComSucesso", 0L);
        }

        // Checked after the restore: the product only becomes active if the request to url_2
        // succeeded.
        assertEquals(true, pdv.queryForObject("SELECT scanntech_promocao_ativa FROM produto WHERE id = 1", Boolean.class));
    }
}
