/*
 * Tests the recurring task that reports register and sales events: cash opening and closing,
 * supply and withdrawal entries, sales in any state and service orders. Rows are seeded through
 * pdv and consultar runs. The test then reads back the notified flags on each row and the recorded
 * messages. The service-order test uses the registration service to mark orders as already sent.
 * The last test shows that a rejected token stops sending and marks the instance disconnected,
 * both in memory and in storage.
 */
package com.galrinia.motor.integracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.ContextoMensageriaTeste;
import com.galrinia.motor.integracao.task.NotificacaoRegistrosTask;
import com.galrinia.motor.service.ConfigAppService;
import com.galrinia.motor.service.local.NotificacaoRegistroService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class NotificacaoRegistrosTaskTest extends ContextoMensageriaTeste {

    @Autowired NotificacaoRegistrosTask task;
    @Autowired ConfigAppService configAppService;
    @Autowired NotificacaoRegistroService registros;

    /**
     * Turns on every event kind this task covers, including the service-order message to the
     * customer, so one scan exercises all of them.
     */
    private void ativarTudo() {
        config.setAtivarNotificacaoAberturaDeCaixa("sim");
        config.setAtivarNotificacaoFechamentoDeCaixa("sim");
        config.setAtivarNotificacaoSuprimento("sim");
        config.setAtivarNotificacaoSangria("sim");
        config.setAtivarNotificacaoVenda("sim");
        config.setAtivarNotificacaoOrcamento("sim");
        config.setAtivarNotificacaoCancelamentoVendaOrcamento("sim");
        config.setAtivarNotificacaoOrdemServico("sim");
        config.setAtivarNotifOSClienteCriada("sim");
    }

    @Test
    void notificaMovimentosDoCaixaVendasEOrdensDeServicoUmaVezCada() {
        ativarTudo();
        pdv.update("INSERT INTO usuario VALUES (1, 'MARIA')");
        pdv.update("INSERT INTO tipo_pagamento VALUES (1, 'DINHEIRO', 9)");
        // Register 1 opened two hours ago and closed an hour ago, while register 2 is still open.
        // The asserts expect a closing notice for the first and an opening notice for the second.
        pdv.update("INSERT INTO caixa (id, numero, idusuario, dt_abertura, dt_fechamento, status, valor_abertura, valor_fechamento) "
                + "VALUES (1, 1, 1, now() - interval '2 hour', now() - interval '1 hour', false, 100, 150), (2, 2, 1, now(), NULL, true, 80, NULL)");
        pdv.update("INSERT INTO suprimento (idcaixa, valor, descricao, data_criacao) VALUES (1, 50, 'TROCO', now())");
        pdv.update("INSERT INTO sangria (idcaixa, valor, descricao, data_criacao) VALUES (1, 20, 'COFRE', now())");
        // There is one sale per state: closed, in progress and cancelled. Each customer name must
        // show up in some message.
        pdv.update("INSERT INTO venda (id, idcaixa, idusuario, dt_venda, estado_venda, valor_total_processado, nome_cliente) VALUES "
                + "(1, 1, 1, now(), 'FECHADA', 30, 'JOAO'), (2, 1, 1, now(), 'ANDAMENTO', 12, 'ANA'), (3, 1, 1, now(), 'CANCELADA', 8, 'RUI')");
        pdv.update("INSERT INTO venda_produto (idvenda, descricao, quantidade, valor_total_processado) VALUES (1, 'CAFE', 2, 30)");
        pdv.update("INSERT INTO venda_pagamento (idvenda, idtipo_pagamento, valor, valor_taxa, valor_pago_integral) VALUES (1, 1, 30, 0, 30)");
        // A service order is a venda row with ordem_de_servico true. Its customer phone
        // 11955554444 is expected to be messaged as 5511955554444.
        pdv.update("INSERT INTO venda (id, idcaixa, idusuario, dt_venda, estado_venda, ordem_de_servico, os_numero, os_estado, os_cliente, "
                + "os_cliente_telefone, os_equipamento) VALUES (4, 1, 1, now(), 'ANDAMENTO', true, 77, 'CRIADA', 'CARLA', '11955554444', 'NOTEBOOK')");

        task.consultar();
        // This count is taken after the first scan to compare with the second; any difference
        // means something was sent twice.
        int primeira = mensagens().size();
        task.consultar();

        List<Mensagem> enviadas = mensagens();
        assertEquals(primeira, enviadas.size(), "a segunda varredura não repete nada");
        assertTrue(pdv.queryForObject("SELECT notificado_fechamento_whatsapp FROM caixa WHERE id = 1", Boolean.class));
        assertTrue(pdv.queryForObject("SELECT notificado_abertura_whatsapp FROM caixa WHERE id = 2", Boolean.class));
        assertTrue(pdv.queryForObject("SELECT notificado_whatsapp FROM suprimento", Boolean.class));
        assertTrue(pdv.queryForObject("SELECT notificado_whatsapp FROM sangria", Boolean.class));
        String tudo = enviadas.toString();
        for (String esperado : new String[]{"TROCO", "COFRE", "JOAO", "ANA", "RUI", "NOTEBOOK"}) {
            assertTrue(tudo.contains(esperado), esperado + " em " + tudo);
        }
        assertTrue(enviadas.stream().anyMatch(m -> m.numero().equals("5511955554444")), "O.S. também vai ao cliente");
    }

    @Test
    void ordemDeServicoNovaPassaDasCinquentaJaNotificadas() {
        config.setAtivarNotificacaoOrdemServico("sim");
        // Inserts 51 orders, ids 101 to 151, and records the first 150 as already notified in
        // state CRIADA, so only 151 is pending.
        for (long id = 101; id <= 151; id++) {
            pdv.update("INSERT INTO venda (id, dt_venda, estado_venda, ordem_de_servico, os_numero, os_estado, os_equipamento) "
                    + "VALUES (?, now(), 'ANDAMENTO', true, ?, 'CRIADA', ?)", id, id, "EQUIPAMENTO " + id);
            if (id <= 150) registros.registrar("OS", id, "CRIADA");
        }

        task.consultar();

        // The one pending order sits after 150 recorded ones and must still be sent.
        assertTrue(mensagens().toString().contains("EQUIPAMENTO 151"), mensagens().toString());
    }

    @Test
    void sessaoRecusadaMarcaInstanciaDesconectada() {
        ativarTudo();
        pdv.update("INSERT INTO suprimento (idcaixa, valor, descricao, data_criacao) VALUES (1, 50, 'TROCO', now())");
        // The refused token makes the API reject the session, and the pending supply entry gives
        // the task something to try to send.
        config.setTokenApi("token-expirado");

        task.consultar();

        // The status is checked both on the config object and on the entity reloaded through
        // ConfigAppService, so it must be saved and not only set in memory.
        assertEquals("DESCONECTADA", config.getStatusInstancia());
        assertEquals("DESCONECTADA", configAppService.buscarEntidade().orElseThrow().getStatusInstancia());
        assertEquals(0, mensagens().size());
    }
}
