/*
 * Builds a WhatsApp text for each cash register that still lacks an opening or closing notice,
 * sends it to the owner's number through ZapSender, and marks each register as notified right
 * after its send succeeds. enviar reads limits and delays from ConfigApp, loads candidate
 * registers from CaixaService, splits them into an opened list and a closed list, and calls
 * enviarCaixa for each one in turn. enviarCaixa turns any send failure into false, and that stops
 * the whole run. montarMensagemWhatsapp loads the register's payments and receipts onto the Caixa
 * itself before formatting, so the object passed in is changed.
 */
package com.galrinia.motor.integracao.service;

import com.galrinia.motor.integracao.WSUtil;
import com.galrinia.motor.integracao.WSUtilFactory;
import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.integracao.util.ZapFmt;
import com.galrinia.motor.model.Caixa;
import com.galrinia.motor.model.CaixaContaReceber;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.VendaPagamento;
import com.galrinia.motor.service.CaixaContaReceberService;
import com.galrinia.motor.service.CaixaService;
import com.galrinia.motor.service.VendaPagamentoService;
import com.galrinia.motor.util.DataUtil;

import feign.FeignException;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Envia via WhatsApp a abertura/fechamento de caixa para o celular do proprietario.
 */
@Service
public class NotificarCaixa {

    private static final Logger log = LoggerFactory.getLogger(NotificarCaixa.class);

    /**
     * Constructor-injected collaborators: the three services supply registers, payments and
     * receipts, and zapSender performs the actual WhatsApp send.
     */
    private final ConfigApp config;
    private final CaixaService caixaService;
    private final VendaPagamentoService vendaPagamentoService;
    private final CaixaContaReceberService caixaContaReceberService;

    private final ZapSender zapSender;

    public NotificarCaixa(ConfigApp config, CaixaService caixaService, VendaPagamentoService vendaPagamentoService, CaixaContaReceberService caixaContaReceberService, ZapSender zapSender) {
        this.config = config;
        this.caixaService = caixaService;
        this.vendaPagamentoService = vendaPagamentoService;
        this.caixaContaReceberService = caixaContaReceberService;
        this.zapSender = zapSender;
    }

    /**
     * Returns without sending when the instance name is null or blank, or when neither list has
     * work. Otherwise it sends all openings first, then closings.
     */
    public void enviar() throws Exception {

        String instancia = config.getInstanceNameApi();
        if (instancia == null || instancia.trim().isEmpty()) {
            log.warn("Instancia WhatsApp nao configurada - notificacao de caixa ignorada.");
            return;
        }

        // Null config values fall back to defaults of 3 days back and 10 registers per list.
        int dias = (config.getDiasBuscarRegistros() != null)
                ? config.getDiasBuscarRegistros().intValue() : 3;
        int maxLote = (config.getMaxRegistrosPorLote() != null)
                ? config.getMaxRegistrosPorLote().intValue() : 10;

        // Data minima: hoje - X dias
        LocalDate inicio = LocalDate.now().minusDays(dias);

        // The cutoff is today minus dias, so with the default of 3 the service is queried with the
        // date three days before today.
        List<Caixa> caixas = caixaService.buscarCaixasNaoNotificadosAte(inicio);

        // maxLote caps each list separately, so one run can send up to twice maxLote messages (20
        // with the default). Open registers are checked against the opening flag and closed ones
        // against the closing flag.
        List<Caixa> abertos = caixas.stream()
                .filter(c -> c.isAberto() && !c.isNotificadoAberturaWhatsapp())
                .limit(maxLote)
                .collect(Collectors.toList());

        List<Caixa> fechados = caixas.stream()
                .filter(c -> !c.isAberto() && !c.isNotificadoFechamentoWhatsapp())
                .limit(maxLote)
                .collect(Collectors.toList());

        if (abertos.isEmpty() && fechados.isEmpty()) {
            log.info("Nenhum caixa para notificar.");
            return;
        }

        WSUtil wsUtil = WSUtilFactory.create(config);
        // Seconds come from config with a default of 3 and are multiplied by 1000L so the product
        // is a long in milliseconds: 3 becomes 3000.
        long delayMs = ((config.getDelayEntreEnviosSeg() != null)
                ? config.getDelayEntreEnviosSeg().intValue() : 3) * 1000L;

        // Shared by both loops, so the pause falls between every two consecutive sends, including
        // the step from the last opening to the first closing, but never before the first send.
        boolean primeiro = true;

        // ---- Aberturas ----
        for (Caixa caixa : abertos) {

            if (!primeiro) Thread.sleep(delayMs);
            primeiro = false;

            // Each register is marked right after its own successful send, so registers already
            // sent keep their flag even if a later send fails.
            if (enviarCaixa(wsUtil, instancia, caixa)) {
                caixaService.marcarAberturasComoNotificadas(
                        Collections.singletonList(caixa.getId()));
            } else {
                // A failed send returns from enviar at once. The failed register and all remaining
                // ones, including every closing, stay unmarked.
                return; // falha no envio - aborta tudo
            }
        }

        // ---- Fechamentos ----
        for (Caixa caixa : fechados) {

            if (!primeiro) Thread.sleep(delayMs);
            primeiro = false;

            if (enviarCaixa(wsUtil, instancia, caixa)) {
                caixaService.marcarFechamentosComoNotificados(
                        Collections.singletonList(caixa.getId()));
            } else {
                return;
            }
        }
    }

    /**
     * Builds the message and sends it through zapSender. Returns true on success and false on any
     * exception thrown by the send, so enviar only sees the boolean.
     */
    private boolean enviarCaixa(WSUtil wsUtil, String instancia, Caixa caixa) {

        SendText msg = new SendText();
        // Every register notice goes to the owner's number from config, never to the register's
        // user.
        msg.setNumber(config.getNumeroProprietario());
        msg.setDelay(1500);
        // The message is built before the try, so an exception while loading or formatting (for
        // example a register without a user) leaves enviar instead of returning false.
        msg.setText(montarMensagemWhatsapp(caixa));


        // The label passed to zapSender follows the register's current open state, the same flag
        // that chose its list in enviar.
        String tipo = caixa.isAberto() ? "ABERTURA CAIXA" : "FECHAMENTO CAIXA";
        try {
            SendTextResponse resposta = zapSender.enviar(tipo, caixa.getId(), msg);

            log.info("Caixa #{} ({}) notificado - Resposta: {}",
                    caixa.getId(),
                    caixa.isAberto() ? "abertura" : "fechamento",
                    resposta);
            return true;

        } catch (FeignException.NotFound e) {
            // A NotFound response from the Feign client is read as the configured instance missing
            // on the server. This catch must stay before the generic one, because Java rejects a
            // subclass catch placed after its superclass.
            log.warn("Instancia '{}' nao existe no servidor Evolution - notificacao de caixa ignorada.", instancia);
            return false;

        } catch (Exception e) {
            log.warn("Erro ao enviar notificacao de caixa: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Public, so it can be called apart from enviar, and it still queries both services each time
     * it runs.
     */
    public String montarMensagemWhatsapp(Caixa caixa) {

        // Falls back to a fixed company name when the trade name is null. The same value appears
        // in both the header and the footer.
        String empresa = (config.getNomeFantasia() != null)
                ? config.getNomeFantasia() : "GalriNia Sistemas";

        StringBuilder sb = new StringBuilder();

        // Loads payments and receipts by register id and stores them on the Caixa, replacing what
        // it held. They are loaded for openings too, though only closings use them.
        caixa.setPagamentos(vendaPagamentoService.buscarPorCaixa(caixa.getId()));
        caixa.setRecebimentos(caixaContaReceberService.buscarPorCaixa(caixa.getId()));

        boolean abertura = caixa.isAberto();
        // The date shown is the opening date for an open register and the closing date otherwise.
        String data = abertura ? DataUtil.asString(caixa.getDataAbertura())
                : DataUtil.asString(caixa.getDataFechamento());

        // ---- Cabecalho ----
        sb.append("\ud83e\uddfe").append(" *").append(empresa).append("*\n");
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        sb.append(abertura ? "\ud83d\udd13" : "\ud83d\udd12").append(" *")
                .append(abertura ? "Abertura de Caixa" : "Fechamento de Caixa")
                .append(" #").append(caixa.getId()).append("*\n");
        sb.append("\ud83d\udcc5").append(" _").append(data).append("_\n");
        sb.append("\ud83d\udc64").append(" ").append(caixa.getUsuario().getNome()).append("\n\n");

        // ---- Conteudo ----
        if (abertura) {

            // An opening notice shows only the opening float.
            sb.append("\ud83d\udcb5").append(" Fundo de troco")
                    .append(" · ").append(ZapFmt.real(caixa.getValorAbertura())).append("\n");

        } else {

            // Vendas
            BigDecimal totalVendas = BigDecimal.ZERO;
            // LinkedHashMap keeps payment types in first-seen order while merge sums values per
            // type name. Payments Dinheiro 10, Pix 5, Dinheiro 2.50 give Dinheiro 12.50 then Pix
            // 5, with a total of 17.50.
            Map<String, BigDecimal> vendasPorTipo = new LinkedHashMap<>();

            for (VendaPagamento vp : caixa.getPagamentos()) {
                String t = vp.getTipoPagamento().getNome();
                vendasPorTipo.merge(t, vp.getValor(), BigDecimal::add);
                totalVendas = totalVendas.add(vp.getValor());
            }

            // The whole sales block, both the total and the per-type lines, is left out when the
            // register has no payments.
            if (!vendasPorTipo.isEmpty()) {
                sb.append("\ud83d\uded2").append(" *Vendas")
                        .append(" · ").append(ZapFmt.real(totalVendas)).append("*\n");
                for (Map.Entry<String, BigDecimal> e : vendasPorTipo.entrySet()) {
                    sb.append("    ").append(ZapFmt.emojiPagamento(e.getKey()))
                            .append(" ").append(e.getKey())
                            .append(" · ").append(ZapFmt.real(e.getValue())).append("\n");
                }
                sb.append("\n");
            }

            // Recebimentos (contas a receber)
            BigDecimal totalRec = BigDecimal.ZERO;
            // Receipts against accounts receivable are grouped the same way as sales and are
            // likewise omitted when empty.
            Map<String, BigDecimal> recPorTipo = new LinkedHashMap<>();

            for (CaixaContaReceber cr : caixa.getRecebimentos()) {
                String t = cr.getTipoPagamento().getNome();
                recPorTipo.merge(t, cr.getValor(), BigDecimal::add);
                totalRec = totalRec.add(cr.getValor());
            }

            if (!recPorTipo.isEmpty()) {
                sb.append("\ud83e\uddfe").append(" *Recebimentos")
                        .append(" · ").append(ZapFmt.real(totalRec)).append("*\n");
                for (Map.Entry<String, BigDecimal> e : recPorTipo.entrySet()) {
                    sb.append("    ").append(ZapFmt.emojiPagamento(e.getKey()))
                            .append(" ").append(e.getKey())
                            .append(" · ").append(ZapFmt.real(e.getValue())).append("\n");
                }
                sb.append("\n");
            }

            // Movimentacoes de dinheiro
            sb.append("\ud83d\udcb5").append(" Fundo de troco")
                    .append(" · ").append(ZapFmt.real(caixa.getValorAbertura())).append("\n");

            // Supplies and withdrawals appear only when non-null and greater than zero, while the
            // opening float line is always shown for closings.
            if (caixa.getValorTotalSuprimentos() != null
                    && caixa.getValorTotalSuprimentos().compareTo(BigDecimal.ZERO) > 0) {
                sb.append("\u2795").append(" Suprimentos")
                        .append(" · ").append(ZapFmt.real(caixa.getValorTotalSuprimentos())).append("\n");
            }

            if (caixa.getValorTotalSangrias() != null
                    && caixa.getValorTotalSangrias().compareTo(BigDecimal.ZERO) > 0) {
                sb.append("\u2796").append(" Sangrias")
                        .append(" · ").append(ZapFmt.real(caixa.getValorTotalSangrias())).append("\n");
            }

            sb.append("\n");
            // Both totals come straight from the register's stored values, not from the sums
            // computed above.
            sb.append("\ud83d\udcb0").append(" *Total do caixa")
                    .append(" · ").append(ZapFmt.real(caixa.getValor())).append("*\n");
            sb.append("\ud83d\udcb5").append(" *Dinheiro em caixa")
                    .append(" · ").append(ZapFmt.real(caixa.getValorFechamento())).append("*\n");
        }

        // ---- Rodape ----
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").append("\n");
        // The message ends with the company name between underscores, which WhatsApp renders as
        // italic.
        sb.append("_").append(empresa).append("_");

        return sb.toString();
    }

}
