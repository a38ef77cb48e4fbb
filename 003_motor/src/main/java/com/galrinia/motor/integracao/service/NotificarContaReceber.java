/*
 * Sends each customer with pending or overdue receivable accounts a WhatsApp reminder listing
 * them, one message per phone number, then marks those accounts as notified. enviar loads
 * candidates from ContaReceberService, converts them to DTOs and keeps only those with a phone. It
 * then applies the same once-a-day and repeat-interval filter as the payables notice and groups
 * the accounts by the raw phone string. Each number is normalized before montarMensagemWhatsapp
 * builds the text and ZapSender sends it.
 */
package com.galrinia.motor.integracao.service;

import com.galrinia.motor.api.dto.ContaReceberDTO;
import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.integracao.util.ZapFmt;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.ContaReceber;
import com.galrinia.motor.service.ContaReceberService;
import com.galrinia.motor.util.CampoUtil;
import com.galrinia.motor.util.DataUtil;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NotificarContaReceber {

    private static final Logger log = LoggerFactory.getLogger(NotificarContaReceber.class);

    /**
     * Field-injected, unlike config and zapSender, so it is set only after the constructor runs
     * and must not be used there.
     */
    @Autowired
    private ContaReceberService service;


    private final ConfigApp config;

    private final ZapSender zapSender;

    public NotificarContaReceber(ConfigApp config, ZapSender zapSender) {
        this.config = config;
        this.zapSender = zapSender;
    }

    public void enviar() throws Exception {

        // Defaults of 3 apply when the settings are unset or non-numeric.
        int diasAntes = parseIntSafe(config.getConfigDiasVencimentoContaReceber(), 3);
        int diasDepois = parseIntSafe(config.getConfigDiasAposVencimentoContaReceber(), 3);

        String intervaloDias = config.getConfigContaRepetirDias();
        int intervalo = CampoUtil.converteInt(intervaloDias);

        List<String> estados = Arrays.asList("PENDENTE", "VENCIDA");

        List<ContaReceber> contas = service.buscarPorEstadoEIntervaloVencimento(estados, diasAntes, diasDepois);

        // Accounts whose DTO phone is null or blank are dropped before the date filter, since
        // there is no recipient to send to.
        List<ContaReceberDTO> filtrados = contas.stream()
                .map(ContaReceberDTO::fromEntity)
                .filter(r -> r.getCelular() != null && StringUtils.isNotBlank(r.getCelular()))
                .collect(Collectors.toList());

        // This early return only covers an empty list before the date filter. If the date filter
        // removes everything, the grouping below is empty and the loop sends nothing.
        if (filtrados.isEmpty()) {
            log.info("Nenhuma conta a receber encontrada para notificacao.");
            return;
        }

        LocalDate hoje = LocalDate.now();

        List<ContaReceberDTO> registros = filtrados.stream()
                .filter(conta -> {
                    LocalDate notificado = conta.getDataNotificado();
                    if (notificado == null) return true;
                    if (!notificado.isBefore(hoje)) return false;

                    // Same rule as for payables: the gap is negative for a past notification date.
                    // With intervalo 3, a notice 6 days ago gives -6 % 3 = 0 and is resent, while
                    // one 4 days ago gives -1 and is not.
                    long diasDiferenca = ChronoUnit.DAYS.between(hoje, notificado);
                    return intervalo <= 0 || diasDiferenca % intervalo == 0;
                })
                .collect(Collectors.toList());

        log.info("Existe registros de contas a receber para serem notificados...");

        // Grouping uses the phone as stored, before normalization, so two spellings of one number
        // form separate groups and get separate messages.
        Map<String, List<ContaReceberDTO>> agrupadoPorCelular =
                registros.stream().collect(Collectors.groupingBy(ContaReceberDTO::getCelular));

        for (Map.Entry<String, List<ContaReceberDTO>> entry : agrupadoPorCelular.entrySet()) {
            String numero = entry.getKey();
            String numeroCorrigido = normalizarNumero(numero);

            // Groups whose number cannot be normalized are skipped, and their accounts stay
            // unmarked.
            if (numeroCorrigido == null) {
                continue;
            }

            log.info("Enviando notificacao de conta receber para {}", numeroCorrigido);

            List<ContaReceberDTO> contasDoCliente = entry.getValue();

            SendText msg = new SendText();
            msg.setNumber(numeroCorrigido);
            msg.setDelay(1500);
            msg.setText(montarMensagemWhatsapp(contasDoCliente));

            String tipo = "CONTA RECEBER";

            // A send exception is not caught and ends enviar. Groups already sent stay marked, and
            // the rest stay unmarked.
            SendTextResponse resposta = zapSender.enviar(tipo, null, msg);

            List<Long> ids = contasDoCliente.stream()
                    .map(ContaReceberDTO::getId)
                    .collect(Collectors.toList());
            service.marcarComoNotificados(ids);

            log.info("Notificado: {} - {} contas - Resposta: {}",
                    numero, contasDoCliente.size(), resposta);
        }
    }

    /**
     * Greets the customer by the name on the first account in the list, so every account in a
     * group is taken as belonging to that customer. Each account line shows only the amount and
     * the due date.
     */
    public String montarMensagemWhatsapp(List<ContaReceberDTO> contas) {
        if (contas == null || contas.isEmpty()) return "";

        String nomeCliente = contas.get(0).getNome();

        StringBuilder mensagem = new StringBuilder();

        mensagem.append("\ud83d\udc4b").append(" Ola *").append(nomeCliente).append("*, tudo bem?\n\n");
        mensagem.append("Aqui e da *").append(config.getNomeFantasia()).append("*.\n");
        mensagem.append("Estamos te enviando uma *gentil lembranca* das suas contas pendentes ou proximas do vencimento:\n\n");

        for (ContaReceberDTO conta : contas) {
            mensagem
                    .append("\u25aa").append(" ")
                    .append("*Conta*")
                    .append(" \u00b7 ").append(ZapFmt.real(conta.getValor()))
                    .append(" \u00b7 ").append("\ud83d\udcc5").append(" ").append(DataUtil.asString(conta.getVencimento()))
                    .append("\n");
        }

        mensagem.append("\nSe voce ja realizou o pagamento, por favor, desconsidere essa mensagem.\n");
        mensagem.append("Qualquer duvida, estamos a disposicao para te ajudar!\n\n");

        mensagem.append("_Mensagem automatica enviada pelo sistema GalriNia Sistemas._");

        return mensagem.toString();
    }


    /**
     * Same parsing as the payables notice: trims the text, and returns padrao for null, blank or
     * non-numeric input.
     */
    private static int parseIntSafe(String valor, int padrao) {

        if (valor == null || valor.trim().isEmpty()) return padrao;

        try {
            return Integer.parseInt(valor.trim());

        } catch (NumberFormatException e) {
            return padrao;
        }
    }


    /**
     * Strips non-digits and rejects results under 10 digits. Then prefixes 55 unless the number
     * already starts with 55 and has more than 11 digits. Finally inserts a 9 after the two-digit
     * area code when 8 digits remain. For example, "(11) 8765-4321" becomes 1187654321, then
     * 551187654321 with area 11 and remaining 87654321, and finally 5511987654321. The input
     * 5511987654321 passes unchanged.
     */
    public String normalizarNumero(String numero) {

        if (numero == null) return null;

        // Remove tudo que nao e numero
        numero = numero.replaceAll("[^0-9]", "");

        // Se estiver muito curto, nao tem DDD nem numero valido
        if (numero.length() < 10) return null;

        // Adiciona o 55 no inicio se nao tiver
        if (!numero.startsWith("55") || numero.length() <= 11)  { numero = "55" + numero; }

        // Extrai DDD (2 numeros apos o 55)
        String ddd = numero.substring(2, 4);

        // Extrai o restante (a parte que pode estar sem o 9)
        String restante = numero.substring(4);

        // Se o restante tem 8 dígitos → insere o 9 (celular antigo)
        if (restante.length() == 8) {
            // Only exactly 8 remaining digits get the 9; a remainder of any other length is kept
            // as it is.
            restante = "9" + restante;
        }

        // Monta o número final
        return "55" + ddd + restante;
    }

}
