package com.galrinia.motor.integracao.service;

import com.galrinia.motor.integracao.WSUtil;
import com.galrinia.motor.integracao.WSUtilFactory;
import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.local.NotificacaoHistoricoService;

import feign.FeignException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

// Camada central de envio de mensagens WhatsApp.
// Centraliza a criacao do WSUtil, o disparo (sendText),
// a gravacao do historico de notificacoes e a propagacao da excecao
// para o chamador.
@Service
public class ZapSender {

    private static final Logger log = LoggerFactory.getLogger(ZapSender.class);

    private final ConfigApp config;
    private final NotificacaoHistoricoService historico;

    public ZapSender(ConfigApp config, NotificacaoHistoricoService historico) {
        this.config = config;
        this.historico = historico;
    }

    // refId: id do registro notificado (venda, suprimento ou sangria).
    //
    // tipo valores usados pelos chamadores:
    // - "VENDA" - venda fechada
    // - "VENDA CANCELADA" - venda cancelada
    // - "ORCAMENTO" - orcamento em andamento
    // - "SUPRIMENTO" - entrada de caixa
    // - "SANGRIA" - saida de caixa
    public SendTextResponse enviar(String tipo, Long refId, SendText msg) throws Exception {
        try {
            WSUtil wsUtil = WSUtilFactory.create(config);
            SendTextResponse resposta = wsUtil.sendText(config.getInstanceNameApi(), config.getTokenApi(), msg);
            historico.registrar(tipo, refId, msg.getNumber(), msg.getText(), true, null);
            return resposta;
        } catch (Exception e) {
            historico.registrar(tipo, refId, msg.getNumber(), msg.getText(), false, resumoErro(e));
            throw e;
        }
    }

    // Resumo do erro gravado no historico: mensagem da excecao (ou nome da classe),
    // precedida do status HTTP quando a falha vem do Feign.
    private String resumoErro(Exception e) {
        String m = e.getMessage();
        if (e instanceof FeignException) {
            return "HTTP " + ((FeignException) e).status() + " - " + (m != null ? m : e.getClass().getSimpleName());
        }
        return m != null ? m : e.getClass().getSimpleName();
    }
}
