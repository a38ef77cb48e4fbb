/*
 * Exercises the manual actions through the real client and services: the API ping, resending by
 * period or by the last N sales, the Status counts and the send history query. Server state comes
 * from MOEDA_CLIP, and the shared config comes from ContextoMoedaClipTeste.
 */
package com.galrinia.motor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.ContextoMoedaClipTeste;
import com.galrinia.motor.integracao.MoedaClipClient;
import com.galrinia.motor.integracao.MoedaClipException;
import com.galrinia.motor.integracao.dto.PingResponse;
import com.galrinia.motor.service.local.EnvioHistoricoService;
import com.galrinia.motor.service.local.EnvioRegistroService;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Botões da tela principal: Testar API, reenvios, contagens do Status e o Histórico de Envios. */
class AcoesManuaisTest extends ContextoMoedaClipTeste {

    @Autowired MoedaClipClient client;
    @Autowired EnvioVendasService envioVendas;
    @Autowired EnvioRegistroService registroService;
    @Autowired EnvioHistoricoService historicoService;

    @Test
    void testarApiConfereOToken() throws Exception {
        // With the configured token, the ping succeeds and returns the company name.
        PingResponse ping = client.ping();
        assertTrue(ping.isOk());
        assertEquals("MERCADO TESTE", ping.getCompany());

        // A wrong token must raise MoedaClipException carrying HTTP status 401.
        config.setApiToken("mclip_errado");
        MoedaClipException recusa = assertThrows(MoedaClipException.class, client::ping);
        assertEquals(401, recusa.getStatus());
        // The token is restored because later tests in the same context use the same config
        // object.
        config.setApiToken("mclip_teste");
    }

    @Test
    void reenviosAtualizamSemDuplicarEAparecemNoHistorico() throws Exception {
        venda(1, "FECHADA", "CAFE", 1);
        venda(2, "FECHADA", "ARROZ", 10);
        // Sale 3 is canceled. A resend by period still sends it, but a resend of the last sales
        // does not.
        venda(3, "CANCELADA", "FEIJAO", 10);

        // The period resend sends all three sales. The customer name is then changed so the next
        // resend can be shown to update sale 2.
        assertEquals(3, envioVendas.reenviarPeriodo(15).enviadas);
        PDV.update("UPDATE venda SET nome_cliente = 'MARIA' WHERE id = 2");
        // Only the two closed sales are sent again. The server still holds three sales, and sale 2
        // now carries the new customer name, so a resend updates instead of duplicating.
        assertEquals(2, envioVendas.reenviarUltimas(5).enviadas, "só as fechadas");

        assertEquals(3, MOEDA_CLIP.getVendas().size());
        assertEquals("MARIA", MOEDA_CLIP.getVendas().get("2").get("customer").getAsString());
        assertEquals(3, envioVendas.contarVendasJanela());
        assertEquals(3, registroService.totalEnviados());

        // Every send in this test is a batch, so "LOTE VENDAS" is the only history type. Its three
        // entries in the last hour are successes, and a query for failures of any type (null type)
        // is empty.
        assertEquals(List.of("LOTE VENDAS"), historicoService.tiposDistintos());
        assertEquals(3, historicoService.buscar(LocalDateTime.now().minusHours(1), LocalDateTime.now(), "LOTE VENDAS", true).size());
        assertTrue(historicoService.buscar(LocalDateTime.now().minusHours(1), LocalDateTime.now(), null, false).isEmpty());
    }

    @Test
    void semVendaFechadaOReenvioAvisa() {
        // With no closed sale in the source database, the resend throws instead of sending an
        // empty batch.
        MoedaClipException e = assertThrows(MoedaClipException.class, () -> envioVendas.reenviarUltimas(5));
        assertTrue(e.getMessage().contains("Nenhuma venda fechada"));
    }
}
