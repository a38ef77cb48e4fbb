/*
 * Sends one WhatsApp message per cash withdrawal (sangria) recorded in the last few days and not
 * yet notified, addressed to the owner number from ConfigApp. enviar loads the pending records,
 * trims them to one batch and, for each, builds the text with montarMensagemWhatsapp and hands it
 * to ZapSender. A record is marked as notified only after its own send returns. A failed send
 * throws out of the loop, so the failing record and any later ones stay pending for the next run.
 */
package com.galrinia.motor.integracao.service;

import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.integracao.util.ZapFmt;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.Sangria;
import com.galrinia.motor.service.SangriaService;
import com.galrinia.motor.util.DataUtil;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NotificarSangria {

    private static final Logger log = LoggerFactory.getLogger(NotificarSangria.class);

    private final ConfigApp config;
    private final SangriaService sangriaService;
    private final ZapSender zapSender;

    public NotificarSangria(ConfigApp config, SangriaService sangriaService, ZapSender zapSender) {
        this.config = config;
        this.sangriaService = sangriaService;
        this.zapSender = zapSender;
    }

    public void enviar() throws Exception {

        // Null settings fall back to a 3-day window and a 10-record batch.
        int dias = config.getDiasBuscarRegistros() != null ? config.getDiasBuscarRegistros() : 3;
        int maxLote = config.getMaxRegistrosPorLote() != null ? config.getMaxRegistrosPorLote() : 10;
        LocalDateTime inicio = LocalDateTime.now().minusDays(dias);

        // The batch limit is applied in memory after the query. With 14 pending and maxLote 10,
        // four records are left unmarked and are picked up by a later call.
        List<Sangria> sangrias = sangriaService.buscarNaoNotificadosApos(inicio)
                .stream()
                .limit(maxLote)
                .collect(Collectors.toList());

        if (sangrias.isEmpty()) {
            log.info("Nenhum Sangria para notificar.");
            return;
        }

        // Seconds are turned into milliseconds in long arithmetic: a null setting gives 3 * 1000L
        // = 3000 ms.
        long delayMs = (config.getDelayEntreEnviosSeg() != null ? config.getDelayEntreEnviosSeg() : 3) * 1000L;
        boolean primeira = true;

        for (Sangria s : sangrias) {
            // The pause falls only between sends, so a batch of one never waits.
            if (!primeira) {
                Thread.sleep(delayMs);
            }
            primeira = false;

            SendText msg = new SendText();
            msg.setNumber(config.getNumeroProprietario());
            msg.setDelay(1500);
            msg.setText(montarMensagemWhatsapp(s));

            // ZapSender records the attempt in the history and rethrows on failure. Marking comes
            // afterwards so that only delivered records leave the pending list.
            SendTextResponse resposta = zapSender.enviar("SANGRIA", s.getId(), msg);
            // Marking one id at a time keeps earlier successes committed if a later send in the
            // same batch fails.
            sangriaService.marcarComoNotificados(Collections.singletonList(s.getId()));
            log.info("Sangria #{} notificada - Resposta: {}", s.getId(), resposta);
        }
    }

    // ========================================================
    // Mensagem WhatsApp - sangria (parecida com suprimento)
    // ========================================================
    public String montarMensagemWhatsapp(Sangria s) {
        String empresa = config.getNomeFantasia() != null ? config.getNomeFantasia() : "Loja Exemplo";
        StringBuilder sb = new StringBuilder();

        sb.append("\ud83e\uddfe").append(" *").append(empresa).append("*\n");
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append("\ud83d\udcb8").append(" *Sangria de Caixa*\n");
        sb.append("\ud83d\udcc5").append(" _").append(DataUtil.asString(s.getDataCriacao())).append("_").append(" \u00b7 ")
                .append("Caixa #").append(s.getIdcaixa()).append("\n");

        // The description line is left out when the text is null or blank.
        if (s.getDescricao() != null && !s.getDescricao().trim().isEmpty()) {
            sb.append("\ud83d\udcdd").append(" ").append(s.getDescricao()).append("\n");
        }

        sb.append("\ud83d\udcb0").append(" *Valor").append(" \u00b7 ").append(ZapFmt.real(s.getValor())).append("*\n");

        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append("_").append(empresa).append("_");
        return sb.toString();
    }
}
