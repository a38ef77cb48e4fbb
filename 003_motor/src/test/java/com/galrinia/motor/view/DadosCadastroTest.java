/*
 * Tests the registration tab's actions: each test-send button, resending recent sales, and saving
 * the configuration. Sends go to the messaging API the context provides. They must leave history
 * entries that NotificacaoHistoricoService can filter by time, type and a boolean flag. The
 * scheduler holder is read to see which cron expressions were registered from the stored
 * configuration.
 */
package com.galrinia.motor.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.ContextoMensageriaTeste;
import com.galrinia.motor.integracao.service.NotificarOS;
import com.galrinia.motor.integracao.service.NotificarTesteIntegracao;
import com.galrinia.motor.integracao.service.NotificarVenda;
import com.galrinia.motor.integracao.task.NotificacaoDiariaTask;
import com.galrinia.motor.integracao.task.NotificacaoRegistrosTask;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.local.NotificacaoHistorico;
import com.galrinia.motor.service.ConfigAppService;
import com.galrinia.motor.service.local.NotificacaoHistoricoService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

/** Aba Dados Cadastro (botões de teste e Gravar) e o histórico que os envios deixam. */
class DadosCadastroTest extends ContextoMensageriaTeste {

    @Autowired NotificarTesteIntegracao testeIntegracao;
    @Autowired NotificacaoDiariaTask diaria;
    @Autowired NotificacaoRegistrosTask registros;
    @Autowired NotificarOS os;
    @Autowired NotificarVenda venda;
    @Autowired NotificacaoHistoricoService historico;
    @Autowired ConfigAppService configAppService;
    @Autowired ScheduledTaskHolder agendador;

    @Test
    void botoesDeTesteEnviamEDeixamHistorico() throws Exception {
        // Starts one second back so that entries written in the same second as the start still
        // fall inside the search window.
        LocalDateTime inicio = LocalDateTime.now().minusSeconds(1);
        pdv.update("INSERT INTO usuario VALUES (1, 'MARIA')");
        // Two closed sales, one yesterday and one today. Resending the last five sends both, which
        // become the fifth and sixth messages.
        pdv.update("INSERT INTO venda (id, idusuario, dt_venda, estado_venda, valor_total_processado, nome_cliente) VALUES "
                + "(1, 1, now() - interval '1 day', 'FECHADA', 30, 'JOAO'), (2, 1, now(), 'FECHADA', 40, 'ANA')");

        testeIntegracao.enviar("11 96666-5555");
        diaria.testar("5511944443333");
        // A blank number falls back to the owner's number, 5511988887777 in the assertion below.
        registros.testar(" ");
        os.enviarTesteCliente("11 96666-4444");
        venda.reenviarUltimas(5);

        List<Mensagem> enviadas = mensagens();
        // Six messages: four test buttons and two resent sales, in call order, which the index
        // checks rely on.
        assertEquals(6, enviadas.size(), enviadas.toString());
        assertEquals("5511966665555", enviadas.get(0).numero());
        assertEquals("5511944443333", enviadas.get(1).numero(), "o número digitado recebe o teste");
        assertEquals("5511988887777", enviadas.get(2).numero(), "em branco: o do proprietário");
        assertEquals("5511966664444", enviadas.get(3).numero());
        // Either of the two resent messages may carry ANA, so the order between them is left open.
        assertTrue(enviadas.get(4).texto().contains("ANA") || enviadas.get(5).texto().contains("ANA"));

        // Only the two sale resends are stored as type VENDA with the flag true; the test sends
        // are stored under their own types, checked on the next line.
        List<NotificacaoHistorico> gravados = historico.buscar(inicio, LocalDateTime.now().plusSeconds(1), "VENDA", true);
        assertEquals(2, gravados.size());
        assertTrue(historico.tiposDistintos().containsAll(List.of("VENDA", "TESTE OS CLIENTE", "TESTE REGISTROS")));

        // The wrong token makes the next send fail. Whether or not it throws, the failure must be
        // in the history, where the false flag finds exactly one entry.
        config.setTokenApi("token-errado");
        try {
            venda.reenviarUltimas(1);
        } catch (Exception esperado) {
            // a falha também fica no histórico
        }
        assertEquals(1, historico.buscar(inicio, LocalDateTime.now().plusSeconds(1), null, false).size());
    }

    @Test
    void gravarGuardaAConfiguracaoQueOsAgendamentosLeem() {
        // Collects the expressions of the cron tasks registered at startup; the assert expects
        // every five minutes and daily at 08:00.
        List<String> crons = agendador.getScheduledTasks().stream().map(t -> t.getTask())
                .filter(CronTask.class::isInstance).map(t -> ((CronTask) t).getExpression()).collect(Collectors.toList());
        assertTrue(crons.containsAll(List.of("0 0/5 * * * *", "0 0 8 * * *")), "os horários vêm da configuração salva: " + crons);

        config.setMinutoRegistro("15");
        config.setConfigContaRepetirDias("4");
        config.setAtivarNotificacaoVenda("sim");
        configAppService.salvar(config);

        // Reloading after saving checks that the edited fields persisted and that untouched
        // fields, such as the trading name, kept their values.
        ConfigApp relida = configAppService.carregarOuMigrar();
        assertEquals("15", relida.getMinutoRegistro());
        assertEquals("4", relida.getConfigContaRepetirDias());
        assertEquals("sim", relida.getAtivarNotificacaoVenda());
        assertEquals("MERCADO TESTE", relida.getNomeFantasia());
    }
}
