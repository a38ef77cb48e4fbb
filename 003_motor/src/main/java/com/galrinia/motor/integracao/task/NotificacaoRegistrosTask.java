/*
 * Polls at a fixed minute interval and forwards register, cash-in, cash-out,
 * sale/quote/cancellation and service-order movements through the notifiers whose flags are on. It
 * also offers a manual test that lists which of these are switched on. Each poll checks
 * connectivity first. It then refuses to send unless the WhatsApp instance name is set and its
 * status is CONECTADA, and after that calls each enabled notifier through enviarComGuarda, pausing
 * between them. When a send is rejected with 401 or 403, enviarComGuarda sets the shared ConfigApp
 * status to DESCONECTADA and passes it to ConfigAppService, so the next poll stops at the status
 * guard.
 */
package com.galrinia.motor.integracao.task;

import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.service.NotificarCaixa;
import com.galrinia.motor.integracao.service.NotificarOS;
import com.galrinia.motor.integracao.service.NotificarSangria;
import com.galrinia.motor.integracao.service.NotificarSuprimento;
import com.galrinia.motor.integracao.service.NotificarVenda;
import com.galrinia.motor.integracao.service.ZapSender;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.ConfigAppService;
import com.galrinia.motor.util.EthernetUtil;

import feign.FeignException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Task de notificacao — varredura de abertura/fechamento de caixa, suprimento, sangria,
 * venda, orcamento, cancelamento e OS.
 *
 * Agenda: "0 0/${notificacao.minutoregistro} * * * *"
 * O intervalo (em minutos) vem da propriedade notificacao.minutoregistro.
 *
 * Entre cada tipo de notificador ha um sleep de delayEntreEnviosSeg.
 */
@Service
public class NotificacaoRegistrosTask {

    private static final Logger log = LoggerFactory.getLogger(NotificacaoRegistrosTask.class);

    @Autowired private ConfigApp            configApp;
    @Autowired private ConfigAppService     configAppService;
    @Autowired private NotificarCaixa       notificadorCaixa;
    @Autowired private NotificarSuprimento  notificadorSuprimento;
    @Autowired private NotificarSangria     notificadorSangria;
    @Autowired private NotificarVenda       notificadorVenda;
    @Autowired private NotificarOS          notificadorOS;
    @Autowired private ZapSender            zapSender;

    // ==========================================================
    // Teste manual
    // ==========================================================

    /**
     * Envia uma mensagem de teste para o número informado (em branco: o do proprietário) listando quais notificações
     * estão configuradas como ativas (sim). Não depende do horário agendado.
     */
    public void testar(String numero) throws Exception {
        // This throws to the caller rather than logging, so the person running the test sees why
        // nothing was sent.
        if (!EthernetUtil.conexaoGoogle()) throw new Exception("Sem conexao com internet!");

        // A null trade name falls back to a fixed placeholder used in both the header and the
        // footer.
        String empresa = configApp.getNomeFantasia() != null ? configApp.getNomeFantasia() : "Empresa Exemplo";

        StringBuilder sb = new StringBuilder();
        sb.append("\uD83D\uDD14").append(" *").append(empresa).append("*\n");
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append("*Teste Notificacao de Registros*\n");
        sb.append("_Notificacoes configuradas:_\n\n");
        sb.append(sim(configApp.getAtivarNotificacaoAberturaDeCaixa())).append("  Abertura de caixa\n");
        sb.append(sim(configApp.getAtivarNotificacaoFechamentoDeCaixa())).append("  Fechamento de caixa\n");
        sb.append(sim(configApp.getAtivarNotificacaoSuprimento())).append("  Suprimento\n");
        sb.append(sim(configApp.getAtivarNotificacaoSangria())).append("  Sangria\n");
        sb.append(sim(configApp.getAtivarNotificacaoVenda())).append("  Venda\n");
        sb.append(sim(configApp.getAtivarNotificacaoOrcamento())).append("  Orcamento\n");
        sb.append(sim(configApp.getAtivarNotificacaoCancelamentoVendaOrcamento())).append("  Cancelamento\n");
        sb.append(sim(configApp.getAtivarNotificacaoOrdemServico())).append("  Ordem de servico\n");
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append("_").append(empresa).append("_");

        SendText msg = new SendText();
        // A null, empty or whitespace-only number goes to the owner's number; any other number is
        // sent trimmed.
        msg.setNumber(numero != null && !numero.trim().isEmpty() ? numero.trim() : configApp.getNumeroProprietario());
        msg.setDelay(1500);
        msg.setText(sb.toString());
        zapSender.enviar("TESTE REGISTROS", null, msg);

        log.info("Teste de notificacao de registros enviado.");
    }

    /**
     * Only the exact string "sim" shows as on, the same test consultar uses, so the test message
     * matches what the poll would do.
     */
    private static String sim(String v) { return "sim".equals(v) ? "\u2705" : "\u274c"; }

    // ==========================================================
    // Varredura automatica
    // ==========================================================

    @Scheduled(cron = "0 0/#{@configApp.minutoRegistro} * * * *")
    public void consultar() {
        try {
            if (!EthernetUtil.conexaoGoogle())
                throw new Exception("Sem conexão com internet!");

            // Guarda: nao tenta envio se o nome da instancia for nulo ou vazio
            String instanceName = configApp.getInstanceNameApi();
            // Returning here skips every notifier, and the warning is logged again on each poll
            // until a name is configured.
            if (instanceName == null || instanceName.trim().isEmpty()) {
                log.warn("[AGENDAMENTO] Nome da instância WhatsApp não configurado — envio bloqueado. Acesse a aba WhatsApp/Evolution e clique em 'Verificar Status' ou 'Detectar por Número'.");
                return;
            }

            // Guarda: nao tenta envio se a instancia nao estiver CONECTADA
            String statusInstancia = configApp.getStatusInstancia();
            // equalsIgnoreCase returns false for a null status, so an instance whose status was
            // never checked is also blocked. Only CONECTADA, in any letter case, lets the poll go
            // on.
            if (!"CONECTADA".equalsIgnoreCase(statusInstancia)) {
                log.warn("[AGENDAMENTO] Instância '{}' não está CONECTADA (status atual: '{}') — envio bloqueado. Verifique o WhatsApp e clique em 'Verificar Status'.",
                        instanceName, statusInstancia == null ? "nao verificado" : statusInstancia);
                return;
            }

            log.info("Notificando registros de movimento... instancia={}", instanceName);

            // A null setting defaults to 3 seconds, so 5 gives 5000 ms. Multiplying by 1000L makes
            // the result a long, so a large second count does not overflow int.
            long delayMs = (configApp.getDelayEntreEnviosSeg() != null
                    ? configApp.getDelayEntreEnviosSeg() : 3) * 1000L;

            // One caixa call covers both the opening flag and the closing flag.
            if ("sim".equals(configApp.getAtivarNotificacaoAberturaDeCaixa()) ||
                "sim".equals(configApp.getAtivarNotificacaoFechamentoDeCaixa())) {
                log.info("Iniciando notificação de caixa...");
                enviarComGuarda(() -> notificadorCaixa.enviar(), "caixa");
                // The pause follows each send, so consecutive notifiers are spaced out. An
                // InterruptedException here falls to the outer catch and ends the poll.
                Thread.sleep(delayMs);
            }

            if ("sim".equals(configApp.getAtivarNotificacaoSuprimento())) {
                log.info("Iniciando notificação de suprimento...");
                enviarComGuarda(() -> notificadorSuprimento.enviar(), "suprimento");
                Thread.sleep(delayMs);
            }

            if ("sim".equals(configApp.getAtivarNotificacaoSangria())) {
                log.info("Iniciando notificação de sangria...");
                enviarComGuarda(() -> notificadorSangria.enviar(), "sangria");
                Thread.sleep(delayMs);
            }

            // One sale notifier serves the sale, quote and cancellation flags alike.
            if ("sim".equals(configApp.getAtivarNotificacaoVenda()) ||
                "sim".equals(configApp.getAtivarNotificacaoOrcamento()) ||
                "sim".equals(configApp.getAtivarNotificacaoCancelamentoVendaOrcamento())) {
                log.info("Iniciando notificação de venda...");
                enviarComGuarda(() -> notificadorVenda.enviar(), "venda");
                Thread.sleep(delayMs);
            }

            // The status guard was checked only once at the start. If an earlier call just marked
            // the instance DESCONECTADA, this and the other later notifiers still run in the same
            // poll.
            if ("sim".equals(configApp.getAtivarNotificacaoOrdemServico())) {
                log.info("Iniciando notificação de ordem de serviço...");
                // No pause comes after the last notifier, because nothing else is sent in this
                // poll.
                enviarComGuarda(() -> notificadorOS.enviar(), "OS");
            }

        } catch (Exception ex) {
            // Connectivity failures and interruptions end up here and are logged; the next
            // scheduled poll still fires.
            log.error("Erro durante o processo de notificação:", ex);
        }
    }

    /**
     * Executa o envio de um tipo de notificacao com tratamento de erro:
     * - Captura 401/403 (sessao WhatsApp expirada) sem derrubar o agendador
     * - Registra o HTTP status no log
     * - Marca a instancia como DESCONECTADA para que o proximo ciclo
     *   do agendador bloqueie o envio com aviso claro
     */
    private void enviarComGuarda(Notificador notificador, String nome) {
        try {
            // Errors from one notifier are contained here, so the caller can move on to the next
            // type.
            notificador.enviar();
            log.info("{} notificado com sucesso.", nome);
        } catch (FeignException.Unauthorized | FeignException.Forbidden e) {
            log.error("Sessão WhatsApp expirada ({}). Marcando instância como DESCONECTADA.",
                    e.status());
            // The in-memory bean is what the next poll's status check reads in this process. The
            // service call passes the same status to ConfigAppService together with the instance
            // name.
            configApp.setStatusInstancia("DESCONECTADA");
            configAppService.salvarStatusInstancia(configApp.getInstanceNameApi(), null, "DESCONECTADA");
        } catch (Exception e) {
            // Any other failure is logged with its stack trace and the status is left alone, so
            // the next notifier still runs and later polls are not blocked.
            log.error("Erro ao notificar {}: {}", nome, e.getMessage(), e);
        }
    }

    // Functional interface auxiliar para lambdas que lancam excecoes
    @FunctionalInterface
    interface Notificador { void enviar() throws Exception; }
}
