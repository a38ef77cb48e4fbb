/*
 * Tests the daily notification task against a seeded store database. Each test turns on the
 * relevant notification flags in config, inserts stock, receivable, payable or NF-e rows through
 * pdv, and runs consultar. It then checks the recorded messages and the markers written back to
 * the rows. Together the tests pin down that a second run on the same day sends nothing new, how a
 * mobile number becomes the sending number, and which due dates fall inside the configured window.
 */
package com.galrinia.motor.integracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.ContextoMensageriaTeste;
import com.galrinia.motor.integracao.task.NotificacaoDiariaTask;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class NotificacaoDiariaTaskTest extends ContextoMensageriaTeste {

    @Autowired NotificacaoDiariaTask task;

    @Test
    void avisaEstoqueMinimoContasENotasUmaVezPorDia() {
        // All six daily kinds are turned on so that one run covers stock, both account kinds and
        // the three NF-e states.
        config.setAtivarNotificacaoEstoqueMinimo("sim");
        config.setAtivarNotificacaoContaReceberVencendoVencida("sim");
        config.setAtivarNotificacaoContaPagarVencendoVencida("sim");
        config.setAtivarNotificacaoNFeNFCePendente("sim");
        config.setAtivarNotificacaoNFeNFCeCancelada("sim");
        config.setAtivarNotificacaoNFeNFCeInutilizada("sim");
        config.setConfigContaRepetirDias("");
        // Product 1 has stock 2, below its minimum of 5, and must be reported. Product 2 has 9,
        // above 5, and must not be, which the LEITE/PAO check below relies on.
        pdv.update("INSERT INTO produto_estoque (id, estoque, estoque_minimo) VALUES (1, 2, 5), (2, 9, 5)");
        pdv.update("INSERT INTO produto (id, codigo, descricao, idproduto_estoque, notificar_estoque_whatsapp) VALUES "
                + "(1, '1', 'LEITE', 1, true), (2, '2', 'PAO', 2, true)");
        // This account fell due yesterday, so it is overdue. The formatted mobile "(11)
        // 93333-2222" must reach the message as 5511933332222: its 11 digits with 55 in front.
        pdv.update("INSERT INTO conta_receber (id, nome_cliente, celular_cliente, descricao, valor, estado, data_vencimento) VALUES "
                + "(1, 'JOAO', '(11) 93333-2222', 'PARCELA 1', 50, 'VENCIDA', ?)", LocalDate.now().minusDays(1));
        pdv.update("INSERT INTO conta_pagar (id, descricao, valor, estado, data_vencimento) VALUES (1, 'ALUGUEL', 900, 'PENDENTE', ?)",
                LocalDate.now().minusDays(1));
        // There is one NF-e per state, so each of the three notified flags counted below is set on
        // one row.
        pdv.update("INSERT INTO nfe (id, nnf, serie, estado, icms_total_vnf, data_cadastro, dest_cpf) VALUES "
                + "(1, 101, 1, 'PENDENTE', 10, now(), '12345678901'), (2, 102, 1, 'CANCELADA', 20, now(), NULL), (3, 103, 1, 'INUTILIZADA', 0, now(), NULL)");

        // The second call on the same day must add nothing, or the final count of six fails.
        task.consultar();
        task.consultar();

        List<Mensagem> enviadas = mensagens();
        String tudo = enviadas.toString();
        assertTrue(tudo.contains("LEITE") && !tudo.contains("PAO"), tudo);
        assertTrue(enviadas.stream().anyMatch(m -> m.numero().equals("5511933332222") && m.texto().contains("JOAO")), tudo);
        assertTrue(tudo.contains("ALUGUEL"), tudo);
        // The date written back to each account is what keeps it from being sent again the same
        // day.
        assertEquals(LocalDate.now(), pdv.queryForObject("SELECT notificado_whatsapp_data FROM conta_receber", LocalDate.class));
        assertEquals(LocalDate.now(), pdv.queryForObject("SELECT notificado_whatsapp_data FROM conta_pagar", LocalDate.class));
        assertEquals(3, pdv.queryForObject("SELECT COUNT(*) FROM nfe WHERE notificado_pendente_whatsapp "
                + "OR notificado_cancelada_whatsapp OR notificado_inutilizada_whatsapp", Integer.class));
        assertTrue(tudo.contains("NF 101/1") && tudo.contains("NF 102/1") && tudo.contains("NF 103/1"), tudo);
        // Six is one stock message, one receivable, one payable and one per NF-e.
        assertEquals(6, enviadas.size(), "estoque, conta a receber, conta a pagar e uma mensagem por NF-e; nada se repete");
    }

    @Test
    void celularLocalComDdd55GanhaOCodigoDoPais() {
        config.setAtivarNotificacaoContaReceberVencendoVencida("sim");
        // The DDD 55 equals the country code. The expected 5555991234567 shows that the code is
        // still added rather than taken as already present.
        pdv.update("INSERT INTO conta_receber (id, nome_cliente, celular_cliente, descricao, valor, estado, data_vencimento) VALUES "
                + "(1, 'LIA', '(55) 99123-4567', 'PARCELA 1', 50, 'VENCIDA', ?)", LocalDate.now().minusDays(1));

        task.consultar();

        assertTrue(mensagens().stream().anyMatch(m -> m.numero().equals("5555991234567")), mensagens().toString());
    }

    @Test
    void contaJaAvisadaHojeNaoGeraMensagemVazia() {
        config.setAtivarNotificacaoContaPagarVencendoVencida("sim");
        // Repeat is every 2 days and the account was already notified today, so nothing is due.
        // The check is that no message goes out at all, not even one with an empty body.
        config.setConfigContaRepetirDias("2");
        pdv.update("INSERT INTO conta_pagar (id, descricao, valor, estado, data_vencimento, notificado_whatsapp_data) VALUES "
                + "(1, 'ALUGUEL', 900, 'PENDENTE', ?, ?)", LocalDate.now(), LocalDate.now());

        task.consultar();

        assertEquals(0, mensagens().size());
    }

    @Test
    void janelaVaiDosDiasAposVencimentoAteOsDiasAntes() {
        config.setAtivarNotificacaoContaReceberVencendoVencida("sim");
        config.setAtivarNotificacaoContaPagarVencendoVencida("sim");
        config.setConfigContaRepetirDias("");
        // The window runs from 3 days before the due date to 15 days after it.
        config.setConfigDiasVencimentoContaReceber("3");
        config.setConfigDiasAposVencimentoContaReceber("15");
        config.setConfigDiasVencimentoContaPagar("3");
        config.setConfigDiasAposVencimentoContaPagar("15");
        // Ten days overdue lies inside the 15-day tail, while due in ten days lies outside the
        // 3-day lead. So exactly one row of each table should be reported.
        LocalDate vencida = LocalDate.now().minusDays(10);
        LocalDate aVencer = LocalDate.now().plusDays(10);
        pdv.update("INSERT INTO conta_receber (id, nome_cliente, celular_cliente, descricao, valor, estado, data_vencimento) VALUES "
                + "(1, 'JOAO', '11933332222', 'PARCELA 1', 50, 'VENCIDA', ?), (2, 'ANA', '11933331111', 'PARCELA 2', 50, 'PENDENTE', ?)",
                vencida, aVencer);
        pdv.update("INSERT INTO conta_pagar (id, descricao, valor, estado, data_vencimento) VALUES "
                + "(1, 'ALUGUEL', 900, 'VENCIDA', ?), (2, 'ENERGIA', 300, 'PENDENTE', ?)", vencida, aVencer);

        task.consultar();

        String tudo = mensagens().toString();
        assertTrue(tudo.contains("JOAO") && tudo.contains("ALUGUEL"), "vencidas há 10 dias entram: " + tudo);
        assertFalse(tudo.contains("ANA") || tudo.contains("ENERGIA"), "a vencer em 10 dias ficam de fora: " + tudo);
    }
}
