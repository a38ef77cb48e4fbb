/*
 * Sends WhatsApp messages about sales to the owner number: closed sales, cancellations and quotes
 * in progress, each kind switched on by its own configuration flag. enviar gathers unnotified
 * sales in the lookback window up to one batch and orders them by id. reenviarUltimas resends the
 * latest closed sales on demand. Both paths go through enviarUmaAUma, which pauses between
 * messages, sends via ZapSender and marks each sale after its send. tipoHistorico and
 * montarMensagemWhatsapp both read the sale's state to choose the history type and the message
 * header.
 */
package com.galrinia.motor.integracao.service;

import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.integracao.util.ZapFmt;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.Venda;
import com.galrinia.motor.model.VendaProduto;
import com.galrinia.motor.service.VendaService;
import com.galrinia.motor.util.CampoUtil;
import com.galrinia.motor.util.DataUtil;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NotificarVenda {

    private static final Logger log = LoggerFactory.getLogger(NotificarVenda.class);

    private final ConfigApp config;
    private final VendaService vendaService;
    private final ZapSender zapSender;

    public NotificarVenda(ConfigApp config, VendaService vendaService, ZapSender zapSender) {
        this.config = config;
        this.vendaService = vendaService;
        this.zapSender = zapSender;
    }

    // ========================================================
    // Envia notificacoes de vendas pendentes
    // ========================================================
    public void enviar() throws Exception {

        int dias = config.getDiasBuscarRegistros() != null ? config.getDiasBuscarRegistros() : 3;
        int maxLote = config.getMaxRegistrosPorLote() != null ? config.getMaxRegistrosPorLote() : 10;
        LocalDateTime inicio = LocalDateTime.now().minusDays(dias);

        // Only the exact value "sim" enables a state. If no flag is set, the list stays empty,
        // nothing is queried and the method logs and returns.
        List<String> estados = new ArrayList<>();
        if ("sim".equals(config.getAtivarNotificacaoVenda())) estados.add("FECHADA");
        if ("sim".equals(config.getAtivarNotificacaoCancelamentoVendaOrcamento())) estados.add("CANCELADA");
        if ("sim".equals(config.getAtivarNotificacaoOrcamento())) estados.add("ANDAMENTO");

        List<Venda> todasAsVendas = new ArrayList<>();
        for (String estado : estados) {
            // The batch is shared across states in the order closed, cancelled, quote. With
            // maxLote 10 and 7 closed sales found, the cancelled query asks for 3, and the quote
            // query is skipped if those 3 are filled.
            int restante = maxLote - todasAsVendas.size();
            if (restante <= 0) break;
            List<Venda> vendas = vendaService.buscarNaoNotificadas(estado, inicio, restante);
            // A null result from the service is skipped instead of failing the batch.
            if (vendas != null) todasAsVendas.addAll(vendas);
        }
        // Sorting by id interleaves the states, so messages go out in id order rather than grouped
        // by state.
        todasAsVendas.sort(Comparator.comparing(Venda::getId));

        if (todasAsVendas.isEmpty()) {
            log.info("Nenhuma venda para notificar.");
            return;
        }

        enviarUmaAUma(todasAsVendas);
    }

    // Reenvio manual das ultimas N vendas fechadas
    public void reenviarUltimas(int qtd) throws Exception {
        // The sales are sent and marked again even if they were already notified. An empty result
        // is reported to the caller as an exception.
        List<Venda> vendas = vendaService.buscarUltimas("FECHADA", qtd);
        if (vendas.isEmpty()) throw new Exception("Nenhuma venda fechada encontrada para reenviar.");
        enviarUmaAUma(vendas);
    }

    // Envia uma mensagem por venda, com delay entre cada envio
    private void enviarUmaAUma(List<Venda> vendas) throws Exception {

        // With no setting the pause is 3000 ms. It never runs before the first sale.
        long delayMs = (config.getDelayEntreEnviosSeg() != null ? config.getDelayEntreEnviosSeg() : 3) * 1000L;
        boolean primeira = true;

        for (Venda v : vendas) {
            if (!primeira) Thread.sleep(delayMs);
            primeira = false;

            SendText msg = new SendText();
            msg.setNumber(config.getNumeroProprietario());
            msg.setDelay(1500);
            msg.setText(montarMensagemWhatsapp(v));

            // The history type depends on the sale's state. A failed send throws out of the loop
            // before the sale is marked, so later sales are not attempted.
            SendTextResponse resposta = zapSender.enviar(tipoHistorico(v), v.getId(), msg);
            // The whole Venda object is passed for marking, not just its id.
            vendaService.marcarComoNotificadas(Collections.singletonList(v));
            log.info("Venda #{} notificada. Resposta WS: {}", v.getId(), resposta);
        }
    }

    // Define o tipo de registro no historico com base no estado da venda
    private String tipoHistorico(Venda v) {
        // Case-insensitive match: "cancelada" maps to "VENDA CANCELADA". A null or unknown state
        // falls back to "VENDA".
        String status = v.getEstado() != null ? v.getEstado().toUpperCase() : "";
        switch (status) {
            case "CANCELADA": return "VENDA CANCELADA";
            case "ANDAMENTO": return "ORCAMENTO";
            default: return "VENDA";
        }
    }

    // ========================================================
    // Mensagem WhatsApp - uma por venda
    // ========================================================
    public String montarMensagemWhatsapp(Venda v) {
        StringBuilder sb = new StringBuilder();
        String empresa = config.getNomeFantasia() != null ? config.getNomeFantasia() : "Loja Exemplo";

        // Cabecalho
        String status = v.getEstado() != null ? v.getEstado().toUpperCase() : "";
        String statusLabel;
        String statusEmoji;
        // Known states get a fixed label and symbol. Any other state shows its uppercased raw
        // value as the label, and a null state gives an empty label.
        switch (status) {
            case "CANCELADA": statusLabel = "Venda Cancelada"; statusEmoji = "\u274c"; break;
            case "ANDAMENTO": statusLabel = "Orcamento"; statusEmoji = "\ud83d\udcdd"; break;
            case "FECHADA":   statusLabel = "Venda"; statusEmoji = "\u2705"; break;
            default:          statusLabel = status; statusEmoji = "\u2705"; break;
        }

        sb.append("\ud83d\uded2").append(" *").append(empresa).append("*\n");
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append(statusEmoji).append(" *").append(statusLabel).append(" #").append(v.getId()).append("*\n");
        sb.append("\ud83d\udcc5").append(" _").append(DataUtil.asStringDataHora(v.getDataVenda())).append("_\n");

        // Cliente e atendente juntos na mesma linha
        sb.append("\ud83d\udc64").append(" ").append(v.getNomeCliente())
                .append(" \u00b7 ").append(v.getUsuario().getNome()).append("\n\n");

        // Itens
        if (v.getItens() != null && !v.getItens().isEmpty()) {
            // Each item line shows description, quantity and line total, all with two decimal
            // places. The block ends with a blank line only when there are items.
            for (VendaProduto item : v.getItens()) {
                sb.append("\u25aa ").append(item.getDescricao())
                        .append(" \u00b7 ").append(CampoUtil.duasCasas(item.getQuantidade())).append("x")
                        .append(" \u00b7 ").append("R$ ").append(CampoUtil.duasCasas(item.getTotal())).append("\n");
            }
            sb.append("\n");
        }

        // Formas de pagamento
        if (v.getPagamentos() != null && !v.getPagamentos().isEmpty()) {
            // The symbol is chosen by ZapFmt.emojiPagamento from the payment type name.
            v.getPagamentos().forEach(p -> {
                sb.append(ZapFmt.emojiPagamento(p.getTipoPagamento().getNome())).append(" ").append(p.getTipoPagamento().getNome())
                        .append(" \u00b7 ").append("R$ ").append(CampoUtil.duasCasas(p.getValor())).append("\n");
            });
        }

        BigDecimal desc = v.getValorDesconto();
        // Discount and surcharge lines appear only for values strictly above zero, so null or 0.00
        // adds no line.
        if (desc != null && desc.compareTo(BigDecimal.ZERO) > 0) {
            sb.append("\ud83c\udff7\ufe0f").append(" Desconto").append(" \u00b7 ").append("R$ ").append(CampoUtil.duasCasas(desc)).append("\n");
        }

        BigDecimal acres = v.getValorAcrescimento();
        if (acres != null && acres.compareTo(BigDecimal.ZERO) > 0) {
            sb.append("\u2795").append(" Acrescimo").append(" \u00b7 ").append("R$ ").append(CampoUtil.duasCasas(acres)).append("\n");
        }

        // The total line shows the sale's value as stored. The discount and surcharge lines above
        // are extra information and are not subtracted or added here.
        sb.append("\ud83d\udcb0").append(" *Total").append(" \u00b7 ").append("R$ ").append(CampoUtil.duasCasas(v.getValor())).append("*\n");

        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append("_").append(empresa).append("_");
        return sb.toString();
    }
}
