/*
 * Sends a fixed test message to confirm that the WhatsApp integration works. Connectivity, the
 * configured instance and a destination number are each checked first, and each failure is raised
 * as an Exception with a readable message. The message goes straight through WSUtil, not
 * ZapSender, so no history entry is written.
 */
package com.galrinia.motor.integracao.service;

import com.galrinia.motor.integracao.WSUtil;
import com.galrinia.motor.integracao.WSUtilFactory;
import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.integracao.util.TelefoneUtil;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.util.EthernetUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NotificarTesteIntegracao {

    private static final Logger log = LoggerFactory.getLogger(NotificarTesteIntegracao.class);

    private final ConfigApp config;

    public NotificarTesteIntegracao(ConfigApp config) {
        this.config = config;
    }

    public void enviar(String numeroDestino) throws Exception {

        if (!EthernetUtil.conexaoGoogle()) {
            throw new Exception("Sem conexao com internet!");
        }

        String instancia = config.getInstanceNameApi();
        if (instancia == null || instancia.trim().isEmpty()) {
            throw new Exception("Instancia nao configurada. Verifique o status do WhatsApp.");
        }

        // A non-blank argument wins and is trimmed. Otherwise the owner number from configuration
        // is used.
        String numeroRaw = (numeroDestino != null && !numeroDestino.trim().isEmpty())
                ? numeroDestino.trim()
                : config.getNumeroProprietario();

        if (numeroRaw == null || numeroRaw.trim().isEmpty()) {
            throw new Exception("Numero de destino nao informado.");
        }

        // Keeps only digits, so "(11) 98765-4321" becomes "11987654321".
        String numeroFormatado = numeroRaw.replaceAll("[^0-9]", "");

        // Numbers already starting with 55 and longer than 11 digits, such as "5511987654321", are
        // sent unchanged. Others, like the 11-digit example, go through TelefoneUtil. A null
        // result keeps the digits as they were.
        if (!numeroFormatado.startsWith("55") || numeroFormatado.length() <= 11) {
            String fmt = TelefoneUtil.formatarCelularComDDI(numeroFormatado);
            if (fmt != null) numeroFormatado = fmt;
        }

        WSUtil wsUtil = WSUtilFactory.create(config);

        SendText msg = new SendText();
        msg.setNumber(numeroFormatado);
        msg.setDelay(1500);
        msg.setText(retornaMsg());

        // The send uses the same instance and token settings as ZapSender.enviar.
        SendTextResponse resposta = wsUtil.sendText(instancia, config.getTokenApi(), msg);
        log.info("Resposta WS: {}", resposta);
    }

    private static String retornaMsg() {
        return "*Loja Exemplo*" + "  .  " + "Teste de notificacao"
                + "\n\n" + "Integracao com WhatsApp configurada com sucesso!"
                + "\n" + "A partir de agora voce recebera avisos automaticos aqui."
                + "\n\n" + "_Loja Exemplo_";
    }
}
