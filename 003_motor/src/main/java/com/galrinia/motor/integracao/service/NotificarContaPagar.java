/*
 * Sends the owner one WhatsApp summary of the payable accounts in PENDENTE or VENCIDA state that
 * ContaPagarService returns for the configured days-before and days-after settings, then marks
 * them as notified. enviar reads those settings and a repeat interval from ConfigApp. It then
 * drops accounts notified today or later, or that fall off the repeat cycle. All remaining
 * accounts go out in a single message built by montarMensagemWhatsapp and sent through ZapSender.
 */
package com.galrinia.motor.integracao.service;

import com.galrinia.motor.api.dto.ContaPagarDTO;
import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.integracao.util.ZapFmt;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.ContaPagarService;
import com.galrinia.motor.util.CampoUtil;
import com.galrinia.motor.util.DataUtil;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NotificarContaPagar {

    private static final Logger log = LoggerFactory.getLogger(NotificarContaPagar.class);

    private final ConfigApp config;
    private final ContaPagarService service;

    private final ZapSender zapSender;

    public NotificarContaPagar(ConfigApp config, ContaPagarService contaPagarService, ZapSender zapSender) {
        this.config = config;
        this.service = contaPagarService;
        this.zapSender = zapSender;
    }

    public void enviar() throws Exception {

        // Unset or non-numeric settings default to 3 for both values.
        int diasAntes = parseIntSafe(config.getConfigDiasVencimentoContaPagar(), 3);
        int diasDepois = parseIntSafe(config.getConfigDiasAposVencimentoContaPagar(), 3);

        String intervaloDias = config.getConfigContaRepetirDias();
        int intervalo = CampoUtil.converteInt(intervaloDias);

        List<String> estados = Arrays.asList("PENDENTE", "VENCIDA");

        List<ContaPagarDTO> registros = service.buscarPorEstadoEIntervaloVencimento(estados, diasAntes, diasDepois);

        if (registros.isEmpty()) {
            log.info("Nenhuma conta a pagar encontrada para notificaa.ao.");
            return;
        }

        LocalDate hoje = LocalDate.now();

        List<ContaPagarDTO> contas = registros.stream()
                .filter(conta -> {
                    LocalDate notificado = conta.getDataNotificado();
                    if (notificado == null) return true;
                    // A notification dated today or later excludes the account, so an account gets
                    // at most one notice per day.
                    if (!notificado.isBefore(hoje)) return false;

                    // The day gap is negative for a past notification date, because between(hoje,
                    // notificado) counts backward. With intervalo 2, an account notified 4 days
                    // ago gives -4 % 2 = 0 and is kept, while one notified 3 days ago gives -1 and
                    // is skipped. An intervalo of zero or less keeps every account not already
                    // notified today.
                    long diasDiferenca = ChronoUnit.DAYS.between(hoje, notificado);
                    return intervalo <= 0 || diasDiferenca % intervalo == 0;
                })
                .collect(Collectors.toList());
        // Nothing is sent or marked when every candidate is filtered out.
        if (contas.isEmpty()) return;

        // A single fixed key groups every account, so the loop sends exactly one message to the
        // owner's number.
        Map<String, List<ContaPagarDTO>> agrupadoPorResponsavel = Collections.singletonMap("FINANCEIRO", contas);


        for (Map.Entry<String, List<ContaPagarDTO>> entry : agrupadoPorResponsavel.entrySet()) {
            List<ContaPagarDTO> contasDoGrupo = entry.getValue();

            SendText msg = new SendText();
            msg.setNumber(config.getNumeroProprietario());
            msg.setDelay(1500);
            msg.setText(montarMensagemWhatsapp(contasDoGrupo));

            String tipo = "CONTA PAGAR";

            // No try surrounds the send. An exception leaves enviar before the accounts are
            // marked, so they stay unmarked.
            SendTextResponse resposta = zapSender.enviar(tipo, null, msg);

            List<Long> ids = contasDoGrupo.stream()
                    .map(ContaPagarDTO::getId)
                    .collect(Collectors.toList());
            // Marking runs only after zapSender returns, and it covers every account in the
            // message.
            this.service.marcarComoNotificados(ids);

            log.info("Notificado: {} contas a pagar - Resposta: {}", contasDoGrupo.size(), resposta);

        }
    }



    /**
     * Returns an empty string for null or empty input. Otherwise builds a header, one line per
     * account with description, amount, due date and state, and a footer with the trade name or
     * its fallback.
     */
    public String montarMensagemWhatsapp(List<ContaPagarDTO> contas) {
        if (contas == null || contas.isEmpty()) return "";

        StringBuilder mensagem = new StringBuilder();
        String empresa = (config.getNomeFantasia() != null) ? config.getNomeFantasia() : "GalriNia Sistemas";

        mensagem.append("\u23f0").append(" *Contas a Pagar*\n")
                .append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n")
                .append("_Contas pendentes ou proximas do vencimento:_\n\n");

        for (ContaPagarDTO conta : contas) {
            mensagem.append("\u25aa").append(" ")
                    .append("*").append(conta.getDescricao()).append("*\n")
                    .append("    ").append("\ud83d\udcb0").append(" ").append(ZapFmt.real(conta.getValor()))
                    .append(" · ").append("\ud83d\udcc5").append(" ").append(DataUtil.asString(conta.getVencimento()))
                    .append(" · ").append(conta.getEstado())
                    .append("\n");
        }

        mensagem.append("\n")
                .append("Programe-se para nao perder os vencimentos!\n")
                .append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n")
                .append("_").append(empresa).append("_");

        return mensagem.toString();
    }


    /**
     * Trims before parsing: " 5 " gives 5, while null, blank or "abc" give padrao.
     */
    private static int parseIntSafe(String valor, int padrao) {

        if (valor == null || valor.trim().isEmpty()) return padrao;

        try {
            return Integer.parseInt(valor.trim());

        } catch (NumberFormatException e) {
            return padrao;
        }
    }

}
