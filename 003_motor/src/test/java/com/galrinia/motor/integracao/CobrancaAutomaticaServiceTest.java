/*
 * Drives the automatic collection service directly. Each test saves the shared config as an
 * entity, adjusts its collection settings, clears the history and seeds clients and receivables
 * before calling executar(). The first test runs three times to check grouping per client, clients
 * without WhatsApp, the owner summary, the resend interval and the switch to defaulter. The second
 * checks the number built from a phone.
 */
package com.galrinia.motor.integracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.ContextoMensageriaTeste;
import com.galrinia.motor.integracao.service.CobrancaAutomaticaService;
import com.galrinia.motor.integracao.service.CobrancaAutomaticaService.ResultadoCobranca;
import com.galrinia.motor.model.local.ConfigAppEntity;
import com.galrinia.motor.repository.local.NotificacaoCobrancaHistoricoRepository;
import com.galrinia.motor.service.ConfigAppService;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CobrancaAutomaticaServiceTest extends ContextoMensageriaTeste {

    @Autowired CobrancaAutomaticaService cobranca;
    @Autowired ConfigAppService configAppService;
    @Autowired NotificacaoCobrancaHistoricoRepository historico;

    @Test
    void cobraAtrasadosAgrupadosPorClienteRespeitandoIntervaloETentativas() throws Exception {
        configAppService.salvar(config);
        ConfigAppEntity cfg = configAppService.buscarEntidade().orElseThrow();
        cfg.setCobrancaAutomaticaAtivar(true);
        cfg.setCobrancaAutomaticaMaxTentativas(2);
        cfg.setCobrancaAutomaticaIntervaloReenvio(7);
        cfg.setPixChave("pix@mercado.example");
        cfg.setDelayEntreEnviosSeg(0);
        configAppService.salvarEntidade(cfg);
        // Local data survives between tests, so old history rows would otherwise count against
        // these clients.
        historico.deleteAll();
        // ANA's phone 11 92222-3333 is expected to reach the API as 5511922223333, so listing that
        // number makes her the one client without WhatsApp.
        WHATSAPP.getSemWhatsApp().add("5511922223333");
        LocalDate vencida = LocalDate.now().minusDays(10);
        pdv.update("INSERT INTO cliente (id, nome, celular) VALUES (1, 'JOAO', '11 91111-2222'), (2, 'ANA', '11 92222-3333')");
        // JOAO has two accounts ten days overdue and ANA has one; RUI has no client id and is due
        // in five days, and the expected counts leave him out.
        pdv.update("INSERT INTO conta_receber (idcliente, nome_cliente, descricao, valor, estado, data_vencimento) VALUES "
                + "(1, 'JOAO', 'PARCELA 1', 50, 'VENCIDA', ?), (1, 'JOAO', 'PARCELA 2', 70, 'PENDENTE', ?), "
                + "(2, 'ANA', 'PARCELA 1', 30, 'VENCIDA', ?), (NULL, 'RUI', 'FIADO', 10, 'PENDENTE', ?)",
                vencida, vencida, vencida, LocalDate.now().plusDays(5));

        ResultadoCobranca primeira = cobranca.executar();

        assertEquals(1, primeira.getClientesNotificados().size(), primeira.resumo());
        assertEquals(1, primeira.getClientesSemWhatsApp().size(), primeira.resumo());
        assertTrue(mensagens().stream().anyMatch(m -> m.numero().equals("5511911112222")
                && m.texto().contains("2 contas") && m.texto().contains("pix@mercado.example")));
        // 5511988887777 is the owner number written to config.properties, which receives the run
        // summary.
        assertTrue(mensagens().stream().anyMatch(m -> m.numero().equals("5511988887777") && m.texto().contains("Notificados: 1")),
                "resumo ao proprietário");
        // JOAO's two accounts plus ANA's one give the 3 rows.
        assertEquals(3, historico.count(), "uma linha por conta, também a de quem não tem WhatsApp");

        ResultadoCobranca segunda = cobranca.executar();
        assertEquals(0, segunda.getClientesNotificados().size(), "dentro do intervalo de reenvio ninguém é cobrado de novo");

        // passado o intervalo: quem já recebeu o máximo de cobranças vira inadimplente; sem WhatsApp tenta de novo
        historico.findAll().forEach(h -> {
            h.setDataNotificacao(LocalDate.now().minusDays(8));
            historico.save(h);
        });
        // Eight days back is past the 7-day interval set above, so the interval no longer holds
        // this run back.
        ResultadoCobranca terceira = cobranca.executar();
        assertEquals(1, terceira.getClientesInadimplentes().size(), terceira.resumo());
        assertTrue(terceira.getClientesInadimplentes().get(0).startsWith("JOAO"));
        assertEquals(1, terceira.getClientesSemWhatsApp().size(), terceira.resumo());
    }

    @Test
    void celularLocalComDdd55GanhaOCodigoDoPais() throws Exception {
        configAppService.salvar(config);
        ConfigAppEntity cfg = configAppService.buscarEntidade().orElseThrow();
        cfg.setCobrancaAutomaticaAtivar(true);
        cfg.setDelayEntreEnviosSeg(0);
        configAppService.salvarEntidade(cfg);
        historico.deleteAll();
        pdv.update("INSERT INTO cliente (id, nome, celular) VALUES (3, 'LIA', '55 99123-4567')");
        pdv.update("INSERT INTO conta_receber (idcliente, nome_cliente, descricao, valor, estado, data_vencimento) VALUES "
                + "(3, 'LIA', 'PARCELA 1', 20, 'VENCIDA', ?)", LocalDate.now().minusDays(10));

        cobranca.executar();

        // The phone '55 99123-4567' has the digits 55991234567, and although they start with 55
        // the expected number 5555991234567 has the country code 55 put in front.
        assertTrue(mensagens().stream().anyMatch(m -> m.numero().equals("5555991234567")), mensagens().toString());
    }
}
