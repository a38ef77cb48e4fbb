/*
 * Sends one WhatsApp message per cash supply (suprimento) record that falls inside the configured
 * lookback window and is not yet notified. enviar fetches the pending records, caps them at the
 * batch size and sends them one after another through ZapSender. Each record is marked as notified
 * right after its message is accepted. An exception from ZapSender stops the loop and leaves the
 * remaining records pending. montarMensagemWhatsapp builds the text using WhatsApp *bold* and
 * _italic_ markers.
 */
package com.galrinia.motor.integracao.service;

import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.integracao.util.ZapFmt;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.Suprimento;
import com.galrinia.motor.service.SuprimentoService;
import com.galrinia.motor.util.DataUtil;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NotificarSuprimento {

    private static final Logger log = LoggerFactory.getLogger(NotificarSuprimento.class);

    private final ConfigApp config;
    private final SuprimentoService suprimentoService;
    private final ZapSender zapSender;

    public NotificarSuprimento(ConfigApp config, SuprimentoService suprimentoService, ZapSender zapSender) {
        this.config = config;
        this.suprimentoService = suprimentoService;
        this.zapSender = zapSender;
    }

    public void enviar() throws Exception {

        // Without configuration the search covers the last 3 days and sends at most 10 records.
        int dias = config.getDiasBuscarRegistros() != null ? config.getDiasBuscarRegistros() : 3;
        int maxLote = config.getMaxRegistrosPorLote() != null ? config.getMaxRegistrosPorLote() : 10;
        LocalDateTime inicio = LocalDateTime.now().minusDays(dias);

        // The query can return more than maxLote records. Those beyond the limit are skipped now
        // but remain unnotified for the next call.
        List<Suprimento> suprimentos = suprimentoService.buscarNaoNotificadosApos(inicio)
                .stream()
                .limit(maxLote)
                .collect(Collectors.toList());

        if (suprimentos.isEmpty()) {
            log.info("Nenhum suprimento para notificar.");
            return;
        }

        // For example, a setting of 5 gives 5000 ms. The 1000L factor keeps the product in long.
        long delayMs = (config.getDelayEntreEnviosSeg() != null ? config.getDelayEntreEnviosSeg() : 3) * 1000L;
        boolean primeiro = true;

        for (Suprimento s : suprimentos) {
            // The wait happens before every send except the first.
            if (!primeiro) {
                Thread.sleep(delayMs);
            }
            primeiro = false;

            SendText msg = new SendText();
            msg.setNumber(config.getNumeroProprietario());
            msg.setDelay(1500);
            msg.setText(montarMensagemWhatsapp(s));

            // The suprimento is marked only after the send returns. If it throws, this record and
            // the rest of the batch stay pending, while the history still gets the failed attempt.
            SendTextResponse resposta = zapSender.enviar("SUPRIMENTO", s.getId(), msg);
            suprimentoService.marcarComoNotificados(Collections.singletonList(s.getId()));
            log.info("Suprimento #{} notificado - Resposta: {}", s.getId(), resposta);
        }
    }

    // ========================================================
    // Mensagem WhatsApp - suprimento
    // ========================================================
    public String montarMensagemWhatsapp(Suprimento s) {
        String empresa = config.getNomeFantasia() != null ? config.getNomeFantasia() : "Loja Exemplo";
        StringBuilder sb = new StringBuilder();

        sb.append("\ud83e\uddfe").append(" *").append(empresa).append("*\n");
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append("\u2795").append(" *Suprimento de Caixa*\n");
        sb.append("\ud83d\udcc5").append(" _").append(DataUtil.asString(s.getDataCriacao())).append("_").append(" \u00b7 ")
                .append("Caixa #").append(s.getIdcaixa()).append("\n");

        // Blank or missing descriptions produce no line at all.
        if (s.getDescricao() != null && !s.getDescricao().trim().isEmpty()) {
            sb.append("\ud83d\udcdd").append(" ").append(s.getDescricao()).append("\n");
        }

        // The value is formatted by ZapFmt.real. The surrounding asterisks make the whole line
        // bold.
        sb.append("\ud83d\udcb0").append(" *Valor").append(" \u00b7 ").append(ZapFmt.real(s.getValor())).append("*\n");

        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append("_").append(empresa).append("_");
        return sb.toString();
    }
}
