/*
 * Sends the daily summary notifications once a day and offers a manual test that reports which of
 * them are switched on. consultar checks connectivity, then calls each enabled notifier one after
 * another: stock, receivables, payables, then NF-e. A flag counts as enabled only when it equals
 * the exact string "sim". Both methods read their flags from the shared ConfigApp bean. The test
 * only formats a message and sends it through ZapSender; it never calls the notifiers.
 */
package com.galrinia.motor.integracao.task;

import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.service.NotificarContaPagar;
import com.galrinia.motor.integracao.service.NotificarContaReceber;
import com.galrinia.motor.integracao.service.NotificarEstoque;
import com.galrinia.motor.integracao.service.NotificarNFe;
import com.galrinia.motor.integracao.service.ZapSender;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.util.EthernetUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class NotificacaoDiariaTask {

    private static final Logger log = LoggerFactory.getLogger(NotificacaoDiariaTask.class);

    @Autowired private NotificarEstoque      notificadorEstoque;
    @Autowired private NotificarContaReceber notificadorContaReceber;
    @Autowired private NotificarContaPagar   notificadorContaPagar;
    @Autowired private NotificarNFe          notificadorNFe;
    @Autowired private ConfigApp             configApp;
    @Autowired private ZapSender             zapSender;

    /**
     * Envia uma mensagem de teste para o número informado (em branco: o do proprietário) listando quais notificações
     * diárias estão configuradas como ativas (sim). Não depende do horário agendado.
     */
    public void testar(String numero) throws Exception {
        // Unlike consultar, this throws to the caller instead of logging, so whoever asked for the
        // test learns why nothing was sent.
        if (!EthernetUtil.conexaoGoogle()) throw new Exception("Sem conexao com internet!");

        // A null trade name falls back to a fixed placeholder, so the header and footer are never
        // the text "null".
        String empresa = configApp.getNomeFantasia() != null ? configApp.getNomeFantasia() : "Empresa Exemplo";

        StringBuilder sb = new StringBuilder();
        sb.append("\uD83D\uDD14").append(" *").append(empresa).append("*\n");
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append("*Teste Notificacao Diaria*\n");
        sb.append("_Notificacoes configuradas:_\n\n");
        // Each line shows one of two fixed symbols chosen by sim(). NF-e gets three separate lines
        // here, but consultar makes a single notifier call for all three.
        sb.append(sim(configApp.getAtivarNotificacaoEstoqueMinimo())).append("  Estoque minimo\n");
        sb.append(sim(configApp.getAtivarNotificacaoContaReceberVencendoVencida())).append("  Contas a receber\n");
        sb.append(sim(configApp.getAtivarNotificacaoContaPagarVencendoVencida())).append("  Contas a pagar\n");
        sb.append(sim(configApp.getAtivarNotificacaoNFeNFCePendente())).append("  NF-e pendente\n");
        sb.append(sim(configApp.getAtivarNotificacaoNFeNFCeCancelada())).append("  NF-e cancelada\n");
        sb.append(sim(configApp.getAtivarNotificacaoNFeNFCeInutilizada())).append("  NF-e inutilizada\n");
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append("_").append(empresa).append("_");

        SendText msg = new SendText();
        // A null, empty or whitespace-only number falls back to the owner's number; any other
        // number is sent trimmed.
        msg.setNumber(numero != null && !numero.trim().isEmpty() ? numero.trim() : configApp.getNumeroProprietario());
        msg.setDelay(1500);
        msg.setText(sb.toString());
        zapSender.enviar("TESTE DIARIA", null, msg);

        log.info("Teste de notificacao diaria enviado.");
    }

    /**
     * Any value other than exactly "sim" maps to the negative symbol, including null or "Sim".
     * This matches how consultar decides what runs.
     */
    private static String sim(String v) { return "sim".equals(v) ? "\u2705" : "\u274c"; }

    /**
     * This is a six-field Spring cron: second 0, with minute and hour taken from the configApp
     * bean, every day. The expression is resolved when the scheduled task is registered, not on
     * each run.
     */
    @Scheduled(cron = "0 #{@configApp.minutoVarredura} #{@configApp.horarioVarredura} * * * ")
    public void consultar() {
        try {
            // Going offline sends control to the catch below, so the whole run is abandoned until
            // the next trigger.
            if( ! EthernetUtil.conexaoGoogle() )
                throw new Exception("Sem conexão com internet!");

            // The notifiers run in sequence with no guard of their own. An exception from one
            // jumps to the catch and skips every notifier after it in this run.
            if ("sim".equals(configApp.getAtivarNotificacaoEstoqueMinimo())) {
                log.info("Iniciando notificação de estoque...");
                notificadorEstoque.enviar();
                log.info("Estoque notificado com sucesso.");
            }

            if ("sim".equals(configApp.getAtivarNotificacaoContaReceberVencendoVencida())) {
                log.info("Iniciando notificação de contas a receber...");
                notificadorContaReceber.enviar();
                log.info("Contas a receber notificadas com sucesso.");
            }

            if ("sim".equals(configApp.getAtivarNotificacaoContaPagarVencendoVencida())) {
                log.info("Iniciando notificação de contas a pagar...");
                notificadorContaPagar.enviar();
                log.info("Contas a pagar notificadas com sucesso.");
            }

            // The single NF-e notifier runs when any one of the three NF-e flags is on. It is
            // called without arguments, so telling the three cases apart is left to the notifier
            // itself.
            if( "sim".equals(configApp.getAtivarNotificacaoNFeNFCePendente()) ||
                    "sim".equals(configApp.getAtivarNotificacaoNFeNFCeInutilizada()) ||
                    "sim".equals(configApp.getAtivarNotificacaoNFeNFCeCancelada()) ) {
                log.info("Iniciando notificação de nfe...");
                notificadorNFe.enviar();
                log.info("NFe(s) notificadas com sucesso.");
            }

        } catch (Exception ex) {
            // Errors are logged and not rethrown, so the failure does not propagate out of the
            // scheduled method.
            log.error("Erro durante o processo de notificação:", ex);
        }
    }
}
