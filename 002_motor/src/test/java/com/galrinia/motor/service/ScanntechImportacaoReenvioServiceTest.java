/*
 * Checks that importarPendentes records two sales from 2026-11-20 as already accepted by Scanntech
 * without sending anything. One sale is FECHADA and one is CANCELADA, and each is logged exactly
 * once even though the import runs twice. The payment type gets its Scanntech id, and the daily
 * comparison counts both sales.
 */
package com.galrinia.motor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galrinia.motor.ContextoScanntechTeste;

import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ScanntechImportacaoReenvioServiceTest extends ContextoScanntechTeste {

    @Autowired ScanntechImportacaoReenvioService importacao;
    @Autowired ScanntechEnvioLogService envioLogService;
    @Autowired ScanntechFechamentoDiarioService fechamentoService;

    @Test
    void confirmacoesExternasMarcamVendasAceitasSemEnviarNada() {
        pdv.update("INSERT INTO empresa VALUES (1, 'MERCADO', '12.345.678/0001-90')");
        pdv.update("INSERT INTO tipo_pagamento VALUES (3, 'CARTAO', NULL)");
        venda(21, 7, "2026-11-20 10:00", "FECHADA", "30.00", null);
        venda(22, 7, "2026-11-20 11:00", "CANCELADA", "10.00", null);
        pdv.update("INSERT INTO venda_pagamento (idvenda, idtipo_pagamento, valor) VALUES (21, 3, 30), (22, 3, 10)");

        // Running the import twice checks idempotence: the history assertions below expect one
        // entry per sale, so the second pass must skip sales already marked.
        importacao.importarPendentes();
        importacao.importarPendentes();

        assertEquals(2, pdv.queryForObject("SELECT COUNT(*) FROM venda WHERE scanntech_promocao_sincronizado", Integer.class));
        assertEquals(true, pdv.queryForObject("SELECT scanntech_promocao_sincronizado_cancelada FROM venda WHERE id = 22", Boolean.class));
        // Payment type 3 is inserted with NULL and the import must fill scanntech_idpagamento,
        // which the test expects to end as 13.
        assertEquals(13L, pdv.queryForObject("SELECT scanntech_idpagamento FROM tipo_pagamento WHERE id = 3", Long.class));
        assertEquals(1, envioLogService.historicoDaVenda(21L).size(), "importado uma só vez");
        assertEquals(1, envioLogService.historicoDaVenda(22L).size());
        assertEquals(2, fechamentoService.comparativo(LocalDate.of(2026, 11, 20), LocalDate.of(2026, 11, 20))
                .get(0).getQuantidadeEnviada());
        // Movements and closings summing to zero shows that nothing reached SCANNTECH during the
        // import.
        assertEquals(0, SCANNTECH.getMovimentos().size() + SCANNTECH.getFechamentos().size());
    }

    /** Sem a empresa, a próxima partida do contexto não importa o arquivo antes do teste. */
    @AfterEach
    void semEmpresa() {
        pdv.update("DELETE FROM empresa");
    }
}
