/*
 * Runs the scheduled send task against the MOEDA_CLIP server supplied by ContextoMoedaClipTeste
 * and checks the outcome of whole cycles. The checks cover what reaches the server, what is
 * recorded in registros and historicos, and the task's counters: consecutive failures, next run
 * time and last status text. The three cases are a normal cycle run twice, a batch containing a
 * sale with no items, and an API address that cannot be reached.
 */
package com.galrinia.motor.integracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.ContextoMoedaClipTeste;
import com.galrinia.motor.integracao.task.EnvioAgendadorTask;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class EnvioAgendadorTaskTest extends ContextoMoedaClipTeste {

    @Autowired EnvioAgendadorTask agendador;

    @Test
    void cicloEnviaVendasEFiscaisUmaVezCada() {
        // The expected product name is "CAFE TORRADO", so the name is trimmed, inner runs of
        // spaces become one and the text is upper-cased.
        venda(1, "FECHADA", "  cafe   torrado ", 1);
        venda(2, "CANCELADA", "ARROZ", 2);
        // The last argument of 90 puts sale 3 outside the 30-day window, so only sales 1 and 2 are
        // expected on the server.
        venda(3, "FECHADA", "FEIJAO", 90);
        // Sale 1 gets two documents, one authorized and one canceled. The authorized one must win,
        // and its key is expected without the leading "NFe".
        PDV.update("INSERT INTO nfe (id, numero_venda, nnf, mod, chave, estado, dhemi) VALUES "
                + "(1, 1, 501, '65', 'NFe3526', 'AUTORIZADA', now()), (2, 1, 500, '65', 'NFe3525', 'CANCELADA', now())");

        // The second run must send nothing new: registros stays at two sales plus one fiscal, and
        // the status reports nothing pending.
        agendador.executarAgora();
        agendador.executarAgora();

        assertEquals(2, MOEDA_CLIP.getVendas().size(), "fora da janela de 30 dias não vai");
        JsonObject venda = MOEDA_CLIP.getVendas().get("1");
        assertEquals("completed", venda.get("status").getAsString());
        assertEquals("Joao", venda.get("customer").getAsString());
        JsonObject item = venda.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("CAFE TORRADO", item.get("productName").getAsString());
        assertEquals("10.5000", item.get("unitPrice").getAsString());
        assertEquals("DINHEIRO", venda.getAsJsonArray("payments").get(0).getAsJsonObject().get("methodName").getAsString());
        assertEquals("canceled", MOEDA_CLIP.getVendas().get("2").get("status").getAsString());
        JsonObject fiscal = MOEDA_CLIP.getFiscais().get("1");
        assertEquals("authorized", fiscal.get("status").getAsString(), "a autorizada prevalece");
        assertEquals("3526", fiscal.get("key").getAsString());
        assertEquals(3, registros.count(), "duas vendas e um fiscal, sem repetir no segundo ciclo");
        assertEquals(0, agendador.getFalhasConsecutivas());
        assertTrue(agendador.getUltimoStatus().contains("sem pendencias"), agendador.getUltimoStatus());
    }

    @Test
    void loteRecusadoViraEnvioVendaAVenda() {
        venda(1, "FECHADA", "CAFE", 1);
        // A null product leaves sale 2 with no items, so the server refuses the batch.
        venda(2, "FECHADA", null, 1);
        venda(3, "FECHADA", "ARROZ", 1);

        // After the refusal the task sends the sales one at a time. Sales 1 and 3 arrive, and sale
        // 2 is written to the history as a failure with the "sem itens" error.
        agendador.executarAgora();

        assertEquals(2, MOEDA_CLIP.getVendas().size());
        assertFalse(MOEDA_CLIP.getVendas().containsKey("2"));
        assertEquals(2, registros.count());
        assertTrue(historicos.findAll().stream().anyMatch(h -> "VENDA".equals(h.getTipo()) && h.getRefId() == 2 && !h.isSucesso()
                && h.getErro().contains("sem itens")));
        assertTrue(agendador.getUltimoStatus().contains("1 com erro"), agendador.getUltimoStatus());
    }

    @Test
    void apiForaDoArEntraEmEsperaProgressiva() {
        venda(1, "FECHADA", "CAFE", 1);
        // An address on port 1 cannot be reached, so the single run counts one failure and moves
        // the next run more than nine minutes ahead.
        config.setApiUrl("http://localhost:1/api");

        agendador.executarAgora();
        assertEquals(1, agendador.getFalhasConsecutivas());
        assertTrue(agendador.getProximaExecucao().isAfter(LocalDateTime.now().plusMinutes(9)));
        assertTrue(agendador.getUltimoStatus().contains("indisponivel"), agendador.getUltimoStatus());
        // Nothing is registered as sent, but the failed attempt still goes into the history.
        assertEquals(0, registros.count());
        assertTrue(historicos.findAll().stream().anyMatch(h -> !h.isSucesso()), "a tentativa fica no histórico");
    }
}
