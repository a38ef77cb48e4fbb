package com.galrinia.motor.service;

import com.galrinia.motor.integracao.MoedaClipClient;
import com.galrinia.motor.integracao.MoedaClipException;
import com.galrinia.motor.integracao.dto.IngestResponse;
import com.galrinia.motor.integracao.dto.SaleDTO;
import com.galrinia.motor.integracao.dto.SaleItemDTO;
import com.galrinia.motor.integracao.dto.SalePaymentDTO;
import com.galrinia.motor.integracao.origem.VendaOrigem;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.local.EnvioHistoricoService;
import com.galrinia.motor.service.local.EnvioRegistroService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Envia a API as vendas (fechadas/canceladas) ainda NAO enviadas.
 *
 * O rastreio do que ja foi enviado fica no banco LOCAL. A confirmacao de cada
 * lote e GRAVADA assim que a API responde, minimizando a chance de uma queda
 * deixar venda ja salva na API fora do rastreio.
 */
@Service
public class EnvioVendasService {

    private static final Logger log = LoggerFactory.getLogger(EnvioVendasService.class);

    private static final String TIPO = "VENDA";
    /** Quantidade de candidatas verificadas por iteracao ao montar o lote. */
    private static final int PAGINA_CANDIDATAS = 200;

    private static final DateTimeFormatter ISO_OFFSET =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    private final ConfigApp config;
    private final VendaOrigemService vendaOrigemService;
    private final EnvioRegistroService registroService;
    private final EnvioHistoricoService historicoService;
    private final MoedaClipClient client;

    public EnvioVendasService(ConfigApp config,
                              VendaOrigemService vendaOrigemService,
                              EnvioRegistroService registroService,
                              EnvioHistoricoService historicoService,
                              MoedaClipClient client) {
        this.config = config;
        this.vendaOrigemService = vendaOrigemService;
        this.registroService = registroService;
        this.historicoService = historicoService;
        this.client = client;
    }

    /** Resultado de um ciclo ou reenvio. */
    public static class ResultadoEnvio {
        public int enviadas;
        public int comErro;
        public int pendentes;

        @Override
        public String toString() {
            return "enviadas=" + enviadas + ", comErro=" + comErro + ", pendentes=" + pendentes;
        }
    }

    /**
     * Ciclo automatico: pega, por estado, as vendas da janela ainda nao registradas
     * como enviadas e manda a API. As ja enviadas sao descartadas consultando o
     * rastreio local por pagina de candidatas.
     */
    public synchronized ResultadoEnvio enviarPendentes() throws MoedaClipException {
        int dias = config.getDiasBuscarRegistros() != null ? config.getDiasBuscarRegistros() : 3;
        LocalDateTime inicio = LocalDateTime.now().minusDays(dias);
        int maxLote = tamanhoLote();

        ResultadoEnvio resultado = new ResultadoEnvio();

        for (String estado : Arrays.asList("FECHADA", "CANCELADA")) {
            List<VendaOrigem> pendentes = buscarNaoEnviadas(estado, inicio, maxLote);
            if (pendentes.isEmpty()) continue;
            vendaOrigemService.carregarDetalhes(pendentes);
            enviarLote(pendentes, resultado, true);
        }

        if (resultado.enviadas > 0 || resultado.comErro > 0) {
            log.info("Ciclo de envio concluido: {}", resultado);
        } else {
            log.info("Nenhuma venda pendente de envio na janela de {} dia(s).", dias);
        }
        return resultado;
    }

    /**
     * Reenvio MANUAL de um periodo recente. Reenvia tambem o que ja foi marcado como
     * enviado.
     */
    public synchronized ResultadoEnvio reenviarPeriodo(int dias) throws MoedaClipException {
        LocalDateTime inicio = LocalDateTime.now().minusDays(dias);
        ResultadoEnvio resultado = new ResultadoEnvio();

        for (String estado : Arrays.asList("FECHADA", "CANCELADA")) {
            int offset = 0;
            while (true) {
                List<VendaOrigem> pagina =
                        vendaOrigemService.buscarCabecalhos(estado, inicio, offset, tamanhoLote());
                if (pagina.isEmpty()) break;
                vendaOrigemService.carregarDetalhes(pagina);
                enviarLote(pagina, resultado, true);
                offset += pagina.size();
                if (pagina.size() < tamanhoLote()) break;
            }
        }
        return resultado;
    }

    /** Reenvio manual das N ultimas fechadas. */
    public synchronized ResultadoEnvio reenviarUltimas(int qtd) throws MoedaClipException {
        List<VendaOrigem> vendas = vendaOrigemService.buscarUltimasFechadas(qtd);
        if (vendas.isEmpty()) {
            throw new MoedaClipException("Nenhuma venda fechada encontrada para reenviar.", 0, null, false);
        }
        ResultadoEnvio resultado = new ResultadoEnvio();
        enviarLote(vendas, resultado, true);
        return resultado;
    }

    /** Quantidade total de vendas na janela. */
    public long contarVendasJanela() {
        int dias = config.getDiasBuscarRegistros() != null ? config.getDiasBuscarRegistros() : 3;
        return vendaOrigemService.contarVendasJanela(LocalDateTime.now().minusDays(dias));
    }

    /** Tamanho do lote limitado entre 1 e 500. */
    private int tamanhoLote() {
        int maxLote = config.getMaxVendasPorLote() != null ? config.getMaxVendasPorLote() : 100;
        return Math.max(1, Math.min(maxLote, 500));
    }

    /**
     * Busca ate {@code limite} vendas daquele estado na janela que AINDA NAO
     * constam como enviadas, em varredura por paginas (lida bem com uma janela
     * inteira ja enviada). Se o banco local ficar indisponivel aqui, a excecao
     * sobe e para o ciclo.
     */
    private List<VendaOrigem> buscarNaoEnviadas(String estado, LocalDateTime inicio, int limite) {
        List<VendaOrigem> naoEnviadas = new ArrayList<VendaOrigem>();
        int offset = 0;

        while (naoEnviadas.size() < limite) {
            // Busca uma pagina de cabecalhos candidatos.
            List<VendaOrigem> candidatas =
                    vendaOrigemService.buscarCabecalhos(estado, inicio, offset, PAGINA_CANDIDATAS);
            if (candidatas.isEmpty()) break;

            // Uma unica consulta local: quais dessas ja foram enviadas.
            List<Long> ids = candidatas.stream().map(VendaOrigem::getId).collect(Collectors.toList());
            Set<Long> jaEnviadas = registroService.buscarJaEnviados(TIPO, estado, ids);

            for (VendaOrigem v : candidatas) {
                if (jaEnviadas.contains(v.getId())) continue;
                naoEnviadas.add(v);
                if (naoEnviadas.size() >= limite) break;
            }

            if (candidatas.size() < PAGINA_CANDIDATAS) break;
            offset += PAGINA_CANDIDATAS;
        }
        return naoEnviadas;
    }

    /**
     * Envia um lote de vendas e GRAVA a confirmacao no rastreio local assim que a
     * API confirma. Em caso de recusa por dados ({@code isolarErros}=true) isola a
     * venda problematica e continua com o resto, para um registro ruim nao travar
     * os demais.
     */
    private void enviarLote(List<VendaOrigem> vendas, ResultadoEnvio resultado, boolean isolarErros)
            throws MoedaClipException {

        List<SaleDTO> payload = vendas.stream().map(this::montarSale).collect(Collectors.toList());

        try {
            MoedaClipClient.Chamada chamada = client.enviarVendas(payload);
            IngestResponse resp = client.interpretarIngest(chamada);

            historicoService.registrar("LOTE VENDAS", null, vendas.size(),
                    chamada.getPayload(), chamada.getResposta(),
                    resp.isOk(), resp.isOk() ? null : resp.getError());

            if (resp.isOk()) {
                // Confirmado pela API: registra cada venda do lote no rastreio local.
                // Cada marcacao e gravada assim que acontece (minimiza a janela de
                // perda por queda entre a API e o banco local).
                for (VendaOrigem v : vendas) {
                    registroService.registrar(TIPO, v.getId(), v.getEstado());
                }
                resultado.enviadas += vendas.size();
            } else {
                resultado.comErro += vendas.size();
            }

        } catch (MoedaClipException e) {
            if (e.isIndisponivel()) {
                // API fora do ar: nao e problema de dados. Registra e relanca para o
                // ciclo parar.
                historicoService.registrar("LOTE VENDAS", null, vendas.size(),
                        client.toJson(payload), e.getCorpo(), false, e.getMessage());
                throw e;
            }

            if (isolarErros && vendas.size() > 1) {
                // Um item ruim recusou o lote: reenvia venda a venda para salvar as boas.
                log.warn("Lote recusado pela API ({}). Isolando venda a venda...", e.getMessage());
                for (VendaOrigem v : vendas) {
                    enviarLote(new ArrayList<VendaOrigem>(Arrays.asList(v)), resultado, false);
                }
            } else {
                // Venda individual problematica: registra no historico e segue em frente.
                VendaOrigem v = vendas.get(0);
                log.error("Venda #{} recusada pela API: {}", v.getId(), e.getMessage());
                historicoService.registrar(tipoHistorico(v), v.getId(), 1,
                        client.toJson(montarSale(v)), e.getCorpo(), false, e.getMessage());
                resultado.comErro++;
            }
        }
    }

    private String tipoHistorico(VendaOrigem v) {
        return v.isCancelada() ? "VENDA CANCELADA" : "VENDA";
    }

    // ==================== Montagem do payload ====================

    public SaleDTO montarSale(VendaOrigem v) {
        SaleDTO sale = new SaleDTO();
        sale.setExternalId(String.valueOf(v.getId()));
        sale.setSoldAt(v.getDataVenda().atZone(ZoneId.systemDefault()).toOffsetDateTime().format(ISO_OFFSET));
        sale.setStatus(v.isCancelada() ? "canceled" : "completed");
        sale.setTotal(duasCasas(v.getTotal()));
        sale.setDiscount(duasCasas(v.getDesconto()));

        String cliente = v.getNomeCliente();
        sale.setCustomer(cliente != null && !cliente.trim().isEmpty() ? cliente.trim() : null);

        for (VendaOrigem.ItemOrigem i : v.getItens()) {
            SaleItemDTO item = new SaleItemDTO();
            item.setProductCode(i.getCodigo());
            item.setProductName(normalizar(i.getDescricao()));
            item.setSectorName(i.getCategoria() != null ? normalizar(i.getCategoria()) : null);
            item.setQuantity(i.getQuantidade() != null
                    ? i.getQuantidade().setScale(3, RoundingMode.HALF_UP) : BigDecimal.ONE);
            item.setUnitPrice(i.getValorUnitario() != null
                    ? i.getValorUnitario().setScale(4, RoundingMode.HALF_UP) : null);
            item.setTotal(duasCasas(i.getTotal()));
            item.setUnitCost(i.getCustoUnitario() != null
                    ? i.getCustoUnitario().setScale(4, RoundingMode.HALF_UP) : null);
            item.setStatus(i.isCancelado() ? "canceled" : "sold");
            sale.getItems().add(item);
        }

        for (VendaOrigem.PagamentoOrigem p : v.getPagamentos()) {
            SalePaymentDTO pg = new SalePaymentDTO();
            pg.setMethodName(normalizar(p.getNome()));
            pg.setAmount(duasCasas(p.getValor()));
            sale.getPayments().add(pg);
        }
        return sale;
    }

    private String normalizar(String s) {
        if (s == null) return null;
        return s.trim().replaceAll("\\s+", " ").toUpperCase();
    }

    private BigDecimal duasCasas(BigDecimal v) {
        return v != null ? v.setScale(2, RoundingMode.HALF_UP) : null;
    }
}
