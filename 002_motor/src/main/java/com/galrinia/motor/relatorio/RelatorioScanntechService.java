/*
 * Builds three PDF reports from data supplied by the injected auditing, daily-closing, send-log,
 * sales and item services: promotion sales, period reconciliation and a single-sale receipt. Each
 * generator follows the same order. It fetches its data and turns it into String rows. It hashes
 * those rows with sha256. It then opens a PdfCanvas whose identification text carries the first 16
 * hex digits of that hash, draws the header and sections, and saves to the given destination. The
 * file-name helpers only build paths under the relatorios folder. The only shared state is the
 * injected empresa and local values, which every header and footer reads.
 */
package com.galrinia.motor.relatorio;

import com.galrinia.motor.MotorApplication;
import com.galrinia.motor.model.ScanntechEnvioLog;
import com.galrinia.motor.model.Venda;
import com.galrinia.motor.model.dto.AuditoriaVenda;
import com.galrinia.motor.model.dto.FechamentoComparativo;
import com.galrinia.motor.model.dto.ItemVendidoDTO;
import com.galrinia.motor.model.dto.ResumoItemPromocao;
import com.galrinia.motor.repository.VendaRepository;
import com.galrinia.motor.service.ScanntechAuditoriaService;
import com.galrinia.motor.service.ScanntechEnvioLogService;
import com.galrinia.motor.service.ScanntechFechamentoDiarioService;
import com.galrinia.motor.service.ScanntechItensService;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Service;

/**
 * Gera os relatórios em PDF do integrador Scanntech:
 *
 * <ul>
 *   <li><b>Vendas com promoções</b> — resumo por promoção e por item e
 *       detalhamento por cupom;</li>
 *   <li><b>Conciliação do período</b> — fechamentos diários (ERP x aceito pela
 *       Scanntech), gráfico do líquido diário e lista de cupons (todos ou só os
 *       não aceitos), com código de verificação (SHA-256) dos dados impressos;</li>
 *   <li><b>Comprovante de uma venda</b> — todas as tentativas de envio
 *       (URL, mensagem, JSON, status HTTP e corpo de resposta), fechamento
 *       diário do caixa e resultado final.</li>
 * </ul>
 *
 * Os PDFs são gravados na pasta {@code relatorios/} ao lado do motor.
 */
@Service
@PropertySource("file:${user.dir}/config.properties")
public class RelatorioScanntechService {

    private static final Logger log = LoggerFactory.getLogger(RelatorioScanntechService.class);

    /**
     * Display formats for dates and timestamps; ARQUIVO is the compact yyyyMMdd form used in file
     * names, which keeps names free of slashes and sortable by date.
     */
    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DIA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter ARQUIVO = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Injected from the property key exactly as written; it appears in the reconciliation file
     * name and in every header and canvas identification line.
     */
    @Value("${scanntecth.empresa}")
    private String empresa;
    @Value("${scanntecth.local}")
    private String local;

    /**
     * Collaborators are set once in the constructor and are never reassigned.
     */
    private final ScanntechAuditoriaService auditoriaService;
    private final ScanntechFechamentoDiarioService fechamentoService;
    private final ScanntechEnvioLogService envioLogService;
    private final VendaRepository vendaRepository;
    private final ScanntechItensService itensService;

    /** Pasta {@code relatorios/} ao lado do motor (criada sob demanda). */
    public static File pastaRelatorios() {
        // Resolved against the process working directory (user.dir), not against the location of
        // the class files.
        File pasta = new File(System.getProperty("user.dir"), "relatorios");
        // Failure to create the folder is only logged, not thrown; the File is returned either
        // way.
        if (!pasta.exists() && !pasta.mkdirs()) {
            log.warn("Não foi possível criar a pasta {}", pasta.getAbsolutePath());
        }
        return pasta;
    }

    public File arquivoPeriodo(LocalDate de, LocalDate ate) {
        // The same company and period always give the same name, so a second run targets the same
        // file.
        return new File(pastaRelatorios(), "conciliacao_scanntech_" + empresa + "_"
                + ARQUIVO.format(de) + "_" + ARQUIVO.format(ate) + ".pdf");
    }

    public File arquivoVenda(Long idVenda) {
        // One file per sale id; a null id becomes the text "null" through string concatenation.
        return new File(pastaRelatorios(), "comprovante_scanntech_venda_" + idVenda + ".pdf");
    }

    public File arquivoItens(LocalDate de, LocalDate ate, String filtro) {
        // The filter is trimmed, and each run of characters outside A-Z, a-z and 0-9 becomes a
        // single underscore; for example " Açúcar 1kg" gives "_A_car_1kg". A blank or null filter
        // adds no suffix.
        String sufixo = StringUtils.isBlank(filtro) ? "" : "_" + filtro.trim().replaceAll("[^A-Za-z0-9]+", "_");
        return new File(pastaRelatorios(), "vendas_promocoes_scanntech_"
                + ARQUIVO.format(de) + "_" + ARQUIVO.format(ate) + sufixo + ".pdf");
    }

    /**
     * Relatório das vendas do ERP com promoções Scanntech
     * ({@link ScanntechItensService#itens}), resumidas por promoção e por item,
     * com as unidades em cupons aceitos e não aceitos pela Scanntech separadas.
     *
     * @param reembolsoPorUnidade valor informado pelo operador por unidade aceita;
     *                            quando nulo, a coluna "Reembolso estim." sai com "-".
     */
    public File gerarRelatorioItens(LocalDate de, LocalDate ate, String filtro,
                                    boolean somentePromocao, BigDecimal reembolsoPorUnidade,
                                    File destino) throws IOException {
        log.info("Gerando relatório de vendas com promoções Scanntech de {} a {} (filtro '{}')",
                de, ate, filtro);
        // The per-promotion and per-item summaries are derived from this same list, so their
        // totals match the coupon detail.
        List<ItemVendidoDTO> itens = itensService.itens(de, ate, filtro, somentePromocao);
        List<ResumoItemPromocao> porPromocao = itensService.resumoPorPromocao(itens);
        List<ResumoItemPromocao> porItem = itensService.resumoPorItem(itens);

        // One row per item line, with 11 cells in the order of the coupon table headers; a null
        // aceito flag is shown as not accepted.
        List<String[]> linhasCupons = itens.stream().map(i -> new String[]{
                dataHora(i.getData()), String.valueOf(i.getCaixa()), String.valueOf(i.getCupom()),
                ScanntechItensService.promocao(i), StringUtils.defaultString(i.getDescricao()),
                StringUtils.defaultString(i.getCodigoBarras()), quantidade(i.getQuantidade()),
                moeda(i.getUnitario()), moeda(i.getDesconto()), moeda(i.getTotal()),
                Boolean.TRUE.equals(i.getAceito()) ? "Aceito" : "NÃO aceito"}).collect(Collectors.toList());

        // Shared 11-cell summary row whose first two cells are left blank for the caller to fill;
        // the reimbursement estimate is "-" when the operator gave no per-unit value.
        java.util.function.Function<ResumoItemPromocao, String[]> resumo = r -> new String[]{
                "", "",
                quantidade(r.getQuantidade()), String.valueOf(r.getCupons()), moeda(r.getTotal()),
                moeda(r.getDesconto()), moeda(r.getDescontoScanntech()),
                // aceito x não aceito e reembolso estimado, lado a lado, por item/promoção
                quantidade(r.getQuantidadeAceita()), quantidade(r.getQuantidadeNaoAceita()),
                String.valueOf(r.getCuponsNaoAceitos()),
                reembolsoPorUnidade != null ? moeda(r.reembolsoEstimado(reembolsoPorUnidade)) : "-"};
        // Promotion rows put the promotion name in cell 1 and drop cell 0, leaving the 10 cells
        // that match the promotion table headers.
        List<String[]> linhasPromocao = porPromocao.stream().map(r -> {
            String[] l = resumo.apply(r);
            l[1] = r.getPromocao();
            return java.util.Arrays.copyOfRange(l, 1, l.length);
        }).collect(Collectors.toList());
        // Item rows fill barcode and description and keep all 11 cells, matching colunasResumo.
        List<String[]> linhasItem = porItem.stream().map(r -> {
            String[] l = resumo.apply(r);
            l[0] = StringUtils.defaultString(r.getCodigoBarras());
            l[1] = StringUtils.defaultString(r.getDescricao());
            return l;
        }).collect(Collectors.toList());

        // The hash covers the item and coupon rows exactly as printed, but not the promotion rows;
        // it is computed before the canvas opens so its prefix can go into the canvas
        // identification text.
        String verificacao = sha256(Stream.concat(linhasItem.stream(), linhasCupons.stream()));

        // Null quantities are skipped by soma; items whose aceito flag is false or null count as
        // not accepted, so accepted units are unidades minus naoAceitas.
        BigDecimal unidades = soma(itens.stream().map(ItemVendidoDTO::getQuantidade));
        BigDecimal naoAceitas = soma(itens.stream().filter(i -> !Boolean.TRUE.equals(i.getAceito()))
                .map(ItemVendidoDTO::getQuantidade));
        // Página em paisagem: o resumo por item tem desconto Scanntech, aceito/não
        // aceito e reembolso estimado lado a lado.
        String[] colunasResumo = {"Cód. barras", "Descrição", "Unidades", "Cupons",
                "Total pago", "Desconto", "Desc. Scanntech", "Unid. aceitas", "Unid. não aceitas",
                "Cupons não aceitos", "Reembolso estim."};
        // One width per column of colunasResumo, in the same order.
        float[] largurasResumo = {9, 21, 6, 5, 8, 7, 8, 8, 9, 10, 9};
        // Swapping A4 height and width gives a landscape page; the canvas is opened in
        // try-with-resources so it is closed even if drawing fails. The substring is safe because
        // sha256 always returns 64 characters.
        try (PdfCanvas c = new PdfCanvas(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()),
                "Vendas com promoções Scanntech | Empresa " + empresa + " / Local " + local
                        + " | " + DIA.format(de) + " a " + DIA.format(ate)
                        + " | Gerado em " + DIA_HORA.format(LocalDateTime.now())
                        + " | Verificação " + verificacao.substring(0, 16))) {
            // The subtitle adds the trimmed item filter and the promotion-only flag only when they
            // apply.
            cabecalho(c, "Relatório de vendas com promoções Scanntech",
                    "Período: " + DIA.format(de) + " a " + DIA.format(ate)
                            + (StringUtils.isBlank(filtro) ? "" : " | Item: " + filtro.trim())
                            + (somentePromocao ? " | Somente itens em promoção" : ""));
            c.titulo("Resumo");
            // The coupon count is the number of distinct cupom values among the item lines; the
            // money totals ignore null values.
            c.linhaTexto("Cupons: " + itens.stream().map(ItemVendidoDTO::getCupom).distinct().count()
                            + "   |   Unidades: " + quantidade(unidades)
                            + "   |   Total pago: R$ " + moeda(soma(itens.stream().map(ItemVendidoDTO::getTotal)))
                            + "   |   Desconto registrado: R$ "
                            + moeda(soma(itens.stream().map(ItemVendidoDTO::getDesconto)))
                            + "   |   Desconto Scanntech registrado: R$ "
                            + moeda(soma(itens.stream().map(ItemVendidoDTO::getDescontoScanntech))),
                    PdfCanvas.NEGRITO, 9);
            // Printed in red when any unit is in a non-accepted coupon, otherwise in green.
            c.linhaTexto("Unidades em cupons ACEITOS pela Scanntech: "
                            + quantidade(unidades.subtract(naoAceitas))
                            + "   |   Unidades em cupons NÃO aceitos (fora do reembolso até o cupom ser aceito): "
                            + quantidade(naoAceitas),
                    PdfCanvas.NEGRITO, 9, naoAceitas.signum() > 0 ? new Color(170, 0, 0) : new Color(30, 110, 50));
            if (reembolsoPorUnidade != null) {
                // The estimate uses accepted units only; for example 12 accepted units at 0,50 per
                // unit print R$ 6,00.
                c.linhaTexto("Reembolso estimado informado pelo operador: R$ "
                                + moeda(reembolsoPorUnidade) + " por unidade aceita = R$ "
                                + moeda(unidades.subtract(naoAceitas).multiply(reembolsoPorUnidade)),
                        PdfCanvas.NORMAL, 9);
            }
            c.paragrafo("O valor oficial do reembolso é apurado pela Scanntech (por unidade vendida na promoção"
                            + " em cupom aceito, conforme a campanha). Este relatório comprova o que foi vendido"
                            + " e o que a Scanntech recebeu e aceitou.",
                    PdfCanvas.NORMAL, 8);

            // The promotion section is left out entirely when there are no promotion rows, while
            // the item table below is always printed.
            if (!linhasPromocao.isEmpty()) {
                c.titulo("Por promoção: quantidades vendidas e descontos no período");
                // The row index i matches porPromocao because linhasPromocao was mapped from that
                // list in the same order. Rows with unaccepted units are light red; the others
                // alternate plain and light gray.
                c.tabela(new String[]{"Promoção", "Unidades", "Cupons", "Total pago",
                                "Desconto", "Desc. Scanntech", "Unid. aceitas", "Unid. não aceitas",
                                "Cupons não aceitos", "Reembolso estim."},
                        new float[]{30, 6, 5, 8, 7, 8, 8, 9, 10, 9}, linhasPromocao, 7,
                        i -> porPromocao.get(i).getQuantidadeNaoAceita().signum() > 0
                                ? PdfCanvas.VERMELHO_CLARO : (i % 2 == 0 ? null : PdfCanvas.CINZA_CLARO));
            }
            c.titulo("Por item");
            // Same colouring rule as the promotion table, indexed into porItem, which is the
            // source list of linhasItem.
            c.tabela(colunasResumo, largurasResumo, linhasItem, 7,
                    i -> porItem.get(i).getQuantidadeNaoAceita().signum() > 0
                            ? PdfCanvas.VERMELHO_CLARO : (i % 2 == 0 ? null : PdfCanvas.CINZA_CLARO));

            // Detalhamento por cupom numa página própria.
            c.novaPagina();

            // Detalhamento por cupom: número do cupom, quantidade e preço pago por item;
            // linhas de cupons não aceitos em vermelho.
            c.titulo("Cupons: número do cupom, quantidade e preço pago por item");
            // Row index i matches itens because linhasCupons was mapped from it one-to-one;
            // accepted lines alternate plain and gray, and any other line is light red.
            c.tabela(new String[]{"Data", "PDV", "Cupom", "Promoção", "Descrição", "Cód. barras",
                            "Qtde", "Unit.", "Desconto", "Total", "Scanntech"},
                    new float[]{10, 4, 6, 20, 22, 10, 5, 6, 6, 7, 7}, linhasCupons, 7,
                    i -> Boolean.TRUE.equals(itens.get(i).getAceito())
                            ? (i % 2 == 0 ? null : PdfCanvas.CINZA_CLARO) : PdfCanvas.VERMELHO_CLARO);

            c.titulo("Código de verificação");
            c.paragrafo("SHA-256 dos dados impressos nas tabelas de itens e cupons: " + verificacao,
                    PdfCanvas.MONO, 8);
            // Saved inside the try block, before the canvas is closed.
            c.salvar(destino);
        }
        log.info("Relatório de vendas com promoções gerado em {}", destino.getAbsolutePath());
        return destino;
    }

    // ------------------------------------------------------------------
    // Conciliação do período
    // ------------------------------------------------------------------

    /**
     * @param todosOsCupons quando verdadeiro, a lista detalhada inclui também os
     *                      cupons aceitos pela Scanntech, não apenas os não aceitos.
     */
    public File gerarConciliacao(LocalDate de, LocalDate ate, boolean todosOsCupons,
                                 File destino) throws IOException {
        log.info("Gerando relatório de conciliação Scanntech de {} a {} (todos os cupons: {})", de, ate, todosOsCupons);
        // vendas holds every audited coupon of the period, and fechamentos holds one comparison
        // per caixa and day; both feed the summary, and fechamentos also feeds the chart.
        List<AuditoriaVenda> vendas = auditoriaService.auditar(de, ate);
        List<FechamentoComparativo> fechamentos = fechamentoService.comparativo(de, ate);
        List<AuditoriaVenda> cupons = vendas.stream()
                .filter(v -> todosOsCupons || !v.isEnviada())
                .collect(Collectors.toList());

        // Ten cells per closing, matching the table headers; a missing accepted count prints "-"
        // and a null amount prints "-" through moeda.
        List<String[]> linhasFechamento = fechamentos.stream().map(f -> new String[]{
                String.valueOf(f.getNumeroCaixa()),
                DIA.format(f.getData()),
                String.valueOf(f.getQuantidadeErp()),
                String.valueOf(f.getCanceladasErp()),
                moeda(f.getLiquidoErp()),
                f.getSituacao(),
                f.getQuantidadeEnviada() != null ? String.valueOf(f.getQuantidadeEnviada()) : "-",
                moeda(f.getLiquidoEnviado()),
                moeda(f.getDiferenca()),
                dataHora(f.getEnviadoEm())
        }).collect(Collectors.toList());

        // A null caixa and zero attempts print as empty cells, so the HTTP, attempt and date
        // columns stay blank for coupons never sent.
        List<String[]> linhasCupons = cupons.stream().map(v -> new String[]{
                String.valueOf(v.getId()),
                v.getCaixa() != null ? String.valueOf(v.getCaixa()) : "",
                dataHora(v.getDataVenda()),
                StringUtils.defaultString(v.getEstado()),
                moeda(v.getTotal()),
                v.getSituacao().getDescricao(),
                v.getUltimoStatusHttp() != null ? String.valueOf(v.getUltimoStatusHttp()) : "",
                v.getTentativas() > 0 ? String.valueOf(v.getTentativas()) : "",
                dataHora(v.getUltimoEnvio()),
                StringUtils.defaultString(v.getMotivo())
        }).collect(Collectors.toList());

        String verificacao = sha256(Stream.concat(linhasFechamento.stream(), linhasCupons.stream()));

        // Página em paisagem, para a coluna "Motivo / retorno da Scanntech" ter espaço.
        try (PdfCanvas c = new PdfCanvas(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()),
                "Conciliação Scanntech | Empresa " + empresa + " / Local " + local
                        + " | " + DIA.format(de) + " a " + DIA.format(ate)
                        + " | Gerado em " + DIA_HORA.format(LocalDateTime.now())
                        + " | Verificação " + verificacao.substring(0, 16))) {
            // Fixed order of sections: header, summary, daily chart (which may be skipped),
            // closings table, then the coupons on a new page.
            cabecalho(c, "Relatório de conciliação ERP x Scanntech", "Período: " + DIA.format(de) + " a " + DIA.format(ate));
            resumo(c, vendas, fechamentos, verificacao);
            grafico(c, fechamentos, de, ate);

            c.titulo("Fechamentos diários: calculados pela tabela de vendas x aceitos pela Scanntech");
            // Divergent closings are checked first, so a closing that is both divergent and
            // without a record shows red rather than yellow.
            c.tabela(new String[]{"Caixa", "Dia", "Vendas ERP", "Canceladas ERP", "Líquido ERP",
                            "Situação", "Vendas aceitas", "Líquido aceito", "Diferença", "Aceito em"},
                    new float[]{5, 8, 7, 8, 10, 13, 8, 10, 9, 12}, linhasFechamento, 7.5f,
                    i -> fechamentos.get(i).isDivergente() ? PdfCanvas.VERMELHO_CLARO
                            : fechamentos.get(i).isSemRegistro() ? PdfCanvas.AMARELO_CLARO
                            : (i % 2 == 0 ? null : PdfCanvas.CINZA_CLARO));

            c.novaPagina();
            c.titulo(todosOsCupons
                    ? "Cupons do período (todas as numerações)"
                    : "Cupons do período não aceitos pela Scanntech");
            // Row colour comes from the coupon situation through cor, with i indexing cupons, the
            // list the rows were mapped from.
            c.tabela(new String[]{"Número", "Caixa", "Data/hora", "Estado", "Total", "Situação",
                            "HTTP", "Tent.", "Último envio", "Motivo / retorno da Scanntech"},
                    new float[]{6, 4, 10, 6, 6, 13, 4, 4, 10, 37}, linhasCupons, 7,
                    i -> cor(cupons.get(i).getSituacao(), i));

            c.titulo("Código de verificação");
            c.paragrafo("SHA-256 dos dados impressos nas tabelas deste relatório: " + verificacao,
                    PdfCanvas.MONO, 8);
            c.paragrafo("Gerado por " + MotorApplication.VERSAO_APP
                    + " a partir da tabela de vendas do ERP e do histórico local de envios "
                    + "(corpo enviado, status HTTP e resposta de cada tentativa).",
                    PdfCanvas.NORMAL, 8);
            c.salvar(destino);
        }
        log.info("Relatório de conciliação gerado em {}", destino.getAbsolutePath());
        return destino;
    }

    /**
     * Three header lines followed by a small gap; each call queries the repository again for the
     * company identification.
     */
    private void cabecalho(PdfCanvas c, String titulo, String subtitulo) {
        c.linhaTexto(titulo, PdfCanvas.NEGRITO, 16, new Color(20, 60, 120));
        c.linhaTexto(identificacaoEmpresa(), PdfCanvas.NEGRITO, 10);
        c.linhaTexto("Scanntech: empresa " + empresa + " | local " + local + " | " + subtitulo
                + " | Emitido em " + DIA_HORA.format(LocalDateTime.now()), PdfCanvas.NORMAL, 9);
        c.descer(4);
    }

    private void resumo(PdfCanvas c, List<AuditoriaVenda> vendas, List<FechamentoComparativo> fechamentos,
                        String verificacao) {
        // Os valores consideram só os cupons reprocessáveis e elegíveis.
        List<AuditoriaVenda> elegiveis = vendas.stream()
                .filter(v -> v.isReprocessavel() && v.isElegivel()).collect(Collectors.toList());
        BigDecimal valorErp = soma(elegiveis.stream().map(AuditoriaVenda::getTotal));
        BigDecimal valorAceito = soma(elegiveis.stream().filter(AuditoriaVenda::isEnviada)
                .map(AuditoriaVenda::getTotal));
        // Counts cover every audited coupon, not only eligible ones; the TreeMap orders situations
        // by enum declaration order.
        Map<AuditoriaVenda.Situacao, Long> porSituacao = vendas.stream()
                .collect(Collectors.groupingBy(AuditoriaVenda::getSituacao, java.util.TreeMap::new, Collectors.counting()));
        c.titulo("Resumo");
        c.linhaTexto("Cupons elegíveis no ERP: " + elegiveis.size() + " (R$ " + moeda(valorErp)
                        + ")   |   Aceitos pela Scanntech: " + elegiveis.stream().filter(AuditoriaVenda::isEnviada).count()
                        + " (R$ " + moeda(valorAceito) + ")   |   Não aceitos: R$ " + moeda(valorErp.subtract(valorAceito)),
                PdfCanvas.NEGRITO, 9);
        c.linhaTexto("Por situação: " + porSituacao.entrySet().stream()
                        .map(e -> e.getKey().getDescricao() + " " + e.getValue())
                        .collect(Collectors.joining("  |  ")),
                PdfCanvas.NORMAL, 8.5f);
        long divergentes = fechamentos.stream().filter(FechamentoComparativo::isDivergente).count();
        long semRegistro = fechamentos.stream().filter(FechamentoComparativo::isSemRegistro).count();
        // The matching count is found by subtraction: for example 10 closings with 2 divergent and
        // 1 without record give 7.
        c.linhaTexto("Fechamentos diários (caixa x dia): " + fechamentos.size()
                        + "   |   aceitos e iguais ao ERP: " + (fechamentos.size() - divergentes - semRegistro)
                        + "   |   divergentes ou não aceitos: " + divergentes
                        + "   |   sem registro local (enviados pela versão anterior do integrador): " + semRegistro,
                PdfCanvas.NORMAL, 8.5f);
        // The red warning line appears only when the auditing service returns at least one payment
        // form.
        List<String> formas = auditoriaService.formasPagamentoSemCodigoScanntech();
        if (!formas.isEmpty()) {
            c.linhaTexto("Formas de pagamento sem código Scanntech no ERP (enviadas como 9 - efetivo): "
                    + String.join(", ", formas), PdfCanvas.NEGRITO, 8.5f, new Color(170, 0, 0));
        }
        // Prints the full 64-character hash, while the canvas identification text carries only the
        // first 16.
        c.linhaTexto("Código de verificação (SHA-256): " + verificacao, PdfCanvas.MONO, 7.5f);
    }

    /**
     * Gráfico de barras do líquido diário: por dia, o líquido do ERP em cinza e,
     * ao lado, o líquido aceito pela Scanntech — verde quando o dia não diverge,
     * vermelho quando diverge e amarelo (com o valor do ERP) quando não há
     * registro local. Só é gerado para até 62 dias com dados.
     */
    private void grafico(PdfCanvas c, List<FechamentoComparativo> fechamentos, LocalDate de, LocalDate ate) {
        // ERP net totals are summed per day across all caixas; accepted totals are summed the same
        // way, with a null sent amount counted as zero.
        Map<LocalDate, BigDecimal> erp = fechamentos.stream()
                .collect(Collectors.groupingBy(FechamentoComparativo::getData,
                        Collectors.reducing(BigDecimal.ZERO, FechamentoComparativo::getLiquidoErp, BigDecimal::add)));
        Map<LocalDate, BigDecimal> aceito = fechamentos.stream()
                .collect(Collectors.groupingBy(FechamentoComparativo::getData,
                        Collectors.reducing(BigDecimal.ZERO, f -> Optional.ofNullable(f.getLiquidoEnviado())
                                .orElse(BigDecimal.ZERO), BigDecimal::add)));
        // A day is marked divergent, or without record, if any caixa on that day is.
        Set<LocalDate> diasDivergentes = fechamentos.stream().filter(FechamentoComparativo::isDivergente)
                .map(FechamentoComparativo::getData).collect(Collectors.toSet());
        Set<LocalDate> diasSemRegistro = fechamentos.stream().filter(FechamentoComparativo::isSemRegistro)
                .map(FechamentoComparativo::getData).collect(Collectors.toSet());
        // Inclusive day count, so the 1st to the 31st gives 31. Returning before the title leaves
        // no trace of the chart when the period exceeds 62 days or there are no closings.
        long dias = ChronoUnit.DAYS.between(de, ate) + 1;
        if (dias > 62 || erp.isEmpty()) {
            // Período longo demais ou sem fechamentos: sem gráfico.
            return;
        }
        final float altura = 130;
        c.titulo("Líquido diário: ERP x aceito pela Scanntech");
        // Space is secured before reading getY, so the base line is computed from the position
        // after that call.
        c.garantirEspaco(altura + 30);
        // Base is the x axis: the current y, minus the chart height, minus a 4-point margin.
        final float base = c.getY() - altura - 4;
        float x0 = c.esquerda() + 40;
        final float larguraUtil = c.largura() - 50;
        // Each day gets an equal slot, and each of the two bars takes 38% of it, with a minimum of
        // 1 point. For example, a width of 700 over 31 days gives slots of about 22.58 and bars of
        // about 8.58.
        float passo = larguraUtil / dias;
        float barra = Math.max(1f, passo * 0.38f);
        // The tallest daily ERP value sets the full height; a maximum of zero or below is replaced
        // by 1, which keeps the divide in escala from hitting zero.
        BigDecimal maximo = erp.values().stream().max(BigDecimal::compareTo).filter(m -> m.signum() > 0)
                .orElse(BigDecimal.ONE);
        // Bar height is value × 130 / maximo, rounded to 2 decimals; for example, with a maximum
        // of 2000 a day of 500 gets 32.5 points.
        java.util.function.Function<BigDecimal, Float> escala = v -> v.multiply(BigDecimal.valueOf(altura))
                .divide(maximo, 2, RoundingMode.HALF_UP).floatValue();
        c.linha(x0, base, x0 + larguraUtil, base, Color.GRAY);
        c.linha(x0, base, x0, base + altura, Color.GRAY);
        c.texto("R$ " + moeda(maximo), c.esquerda(), base + altura - 3, PdfCanvas.NORMAL, 6, Color.DARK_GRAY);
        c.texto("0", c.esquerda() + 30, base - 2, PdfCanvas.NORMAL, 6, Color.DARK_GRAY);
        // Every calendar day of the period is drawn, including days without closings, which get
        // zero-height bars but still a day label.
        Stream.iterate(de, d -> d.plusDays(1)).limit(dias).forEach(d -> {
            int i = (int) ChronoUnit.DAYS.between(de, d);
            // The bar starts 10% into its slot; the second bar sits immediately to the right of
            // the first.
            float x = x0 + i * passo + passo * 0.1f;
            BigDecimal valorErp = erp.getOrDefault(d, BigDecimal.ZERO);
            BigDecimal valorAceito = aceito.getOrDefault(d, BigDecimal.ZERO);
            c.retangulo(x, base, barra, escala.apply(valorErp), new Color(150, 150, 150));
            if (diasDivergentes.contains(d)) {
                c.retangulo(x + barra, base, barra, escala.apply(valorAceito), new Color(200, 40, 40));
            } else if (diasSemRegistro.contains(d)) {
                // Dia sem registro local: a barra amarela repete o valor do ERP.
                c.retangulo(x + barra, base, barra, escala.apply(valorErp), new Color(235, 190, 60));
            } else {
                c.retangulo(x + barra, base, barra, escala.apply(valorAceito), new Color(46, 140, 70));
            }
            c.texto(String.valueOf(d.getDayOfMonth()), x, base - 9, PdfCanvas.NORMAL, 5.5f, Color.DARK_GRAY);
        });
        // The legend sits 20 points below the axis, with swatches at fixed horizontal offsets from
        // x0.
        float legenda = base - 20;
        c.retangulo(x0, legenda, 8, 6, new Color(150, 150, 150));
        c.texto("Líquido ERP (tabela de vendas)", x0 + 11, legenda, PdfCanvas.NORMAL, 7, Color.BLACK);
        c.retangulo(x0 + 150, legenda, 8, 6, new Color(46, 140, 70));
        c.texto("Aceito pela Scanntech, igual ao ERP", x0 + 161, legenda, PdfCanvas.NORMAL, 7, Color.BLACK);
        c.retangulo(x0 + 320, legenda, 8, 6, new Color(200, 40, 40));
        c.texto("Aceito diferente do ERP ou não aceito", x0 + 331, legenda, PdfCanvas.NORMAL, 7, Color.BLACK);
        c.retangulo(x0 + 500, legenda, 8, 6, new Color(235, 190, 60));
        c.texto("Enviado pela versão anterior (sem registro local)", x0 + 511, legenda, PdfCanvas.NORMAL, 7, Color.BLACK);
        // Moves the cursor past the chart, legend and day labels so the following title does not
        // overlap them.
        c.descer(altura + 32);
    }

    // ------------------------------------------------------------------
    // Comprovante de uma venda
    // ------------------------------------------------------------------

    public File gerarComprovanteVenda(AuditoriaVenda v, File destino) throws IOException {
        log.info("Gerando comprovante Scanntech da venda {}", v.getId());
        // Send attempts of this sale; the caixa closing logs are fetched only when both the caixa
        // and the sale date are known.
        List<ScanntechEnvioLog> historico = envioLogService.historicoDaVenda(v.getId());
        LocalDate dia = v.getDataVenda() != null ? v.getDataVenda().toLocalDate() : null;
        List<ScanntechEnvioLog> fechamentos = (v.getCaixa() == null || dia == null)
                ? Collections.emptyList()
                : envioLogService.historicoDoFechamento(v.getCaixa(), dia);
        // Runs the daily comparison for that single day and keeps the first entry for the sale's
        // caixa, if any.
        Optional<FechamentoComparativo> fechamentoDoDia = dia == null ? Optional.empty()
                : fechamentoService.comparativo(dia, dia).stream()
                .filter(f -> Objects.equals(f.getNumeroCaixa(), v.getCaixa())).findFirst();
        // The stored sale is loaded only when there is no send history, because it is needed only
        // for the fallback JSON and return text.
        Optional<Venda> venda = historico.isEmpty() ? vendaRepository.findById(v.getId()) : Optional.empty();

        // Hashed rows: one row for the sale (using the enum name of the situation), then each
        // attempt followed by each closing log, in list order. Nulls become empty cells inside
        // sha256, although a null HTTP status is hashed as the text "null".
        String verificacao = sha256(Stream.concat(
                Stream.<String[]>of(new String[]{String.valueOf(v.getId()), String.valueOf(v.getCaixa()),
                        dataHora(v.getDataVenda()), moeda(v.getTotal()), v.getSituacao().name()}),
                Stream.concat(historico.stream(), fechamentos.stream())
                        .map(l -> new String[]{dataHora(l.getDataHora()), l.getTipo(),
                                String.valueOf(l.getStatusHttp()), l.getMensagem(),
                                l.getJsonEnvio(), l.getResposta()})));

        // Portrait A4, unlike the two landscape reports.
        try (PdfCanvas c = new PdfCanvas(PDRectangle.A4,
                "Comprovante Scanntech | Venda " + v.getId() + " | Empresa " + empresa + " / Local " + local
                        + " | Gerado em " + DIA_HORA.format(LocalDateTime.now())
                        + " | Verificação " + verificacao.substring(0, 16))) {
            cabecalho(c, "Comprovante de envio à Scanntech - venda " + v.getId(),
                    "Caixa " + v.getCaixa());
            c.titulo("Venda no ERP");
            c.linhaTexto("Número: " + v.getId() + "   Caixa: " + v.getCaixa() + "   Data/hora: "
                            + dataHora(v.getDataVenda()) + "   Estado: " + v.getEstado()
                            + "   Total: R$ " + moeda(v.getTotal()),
                    PdfCanvas.NORMAL, 9);
            // Green when the sale is marked as sent, red otherwise.
            c.linhaTexto("Situação na Scanntech: " + v.getSituacao().getDescricao(),
                    PdfCanvas.NEGRITO, 9, v.isEnviada() ? new Color(30, 110, 50) : new Color(170, 0, 0));
            if (StringUtils.isNotBlank(v.getMotivo())) {
                c.paragrafo("Motivo: " + v.getMotivo(), PdfCanvas.NORMAL, 9);
            }

            c.titulo("Tentativas de envio (" + historico.size() + ")");
            historico.forEach(l -> tentativa(c, l));
            // With no history, the JSON and return text stored on the sale are printed only when
            // they are not blank.
            if (historico.isEmpty()) {
                c.paragrafo("Sem tentativas no histórico local: a venda foi processada antes da versão"
                        + " com histórico de envios.", PdfCanvas.NORMAL, 9);
                venda.map(Venda::getJsonEnvio).filter(StringUtils::isNotBlank)
                        .ifPresent(j -> c.paragrafo("Último JSON gravado na venda: " + j, PdfCanvas.MONO, 7));
                venda.map(Venda::getErroEnvioScanntechRetorno).filter(StringUtils::isNotBlank)
                        .ifPresent(r -> c.paragrafo("Último retorno gravado na venda: " + r, PdfCanvas.NORMAL, 9));
            }

            c.titulo("Fechamento diário do caixa " + v.getCaixa() + (dia != null ? " em " + DIA.format(dia) : ""));
            // The comparison paragraph is printed only when a closing exists for this caixa and
            // day; otherwise only the title and any closing logs appear.
            fechamentoDoDia.ifPresent(f -> c.paragrafo("ERP: " + f.getQuantidadeErp() + " venda(s), "
                            + f.getCanceladasErp() + " cancelada(s), líquido R$ " + moeda(f.getLiquidoErp())
                            + "  |  Situação: " + f.getSituacao()
                            + "  |  Aceito: " + (f.getQuantidadeEnviada() != null
                            ? f.getQuantidadeEnviada() + " venda(s), líquido R$ " + moeda(f.getLiquidoEnviado()) : "-")
                            + "  |  Diferença: R$ " + moeda(f.getDiferenca()),
                    PdfCanvas.NORMAL, 9));
            fechamentos.forEach(l -> tentativa(c, l));

            c.titulo("Código de verificação");
            c.paragrafo("SHA-256 dos dados deste comprovante: " + verificacao, PdfCanvas.MONO, 8);
            c.salvar(destino);
        }
        log.info("Comprovante gerado em {}", destino.getAbsolutePath());
        return destino;
    }

    private void tentativa(PdfCanvas c, ScanntechEnvioLog l) {
        // Reserves room before the status line, which keeps that line from being drawn at the very
        // bottom of the page on its own.
        c.garantirEspaco(60);
        // Number, HTTP status and duration are appended only when present; the colour follows the
        // success flag.
        c.linhaTexto(dataHora(l.getDataHora()) + "  " + l.getTipo()
                        + (l.getNumero() != null ? " nº " + l.getNumero() : "")
                        + "  ->  " + (l.isSucesso() ? "ACEITO" : "FALHA")
                        + (l.getStatusHttp() != null ? "  HTTP " + l.getStatusHttp() : "")
                        + (l.getDuracaoMs() != null ? "  (" + l.getDuracaoMs() + " ms)" : ""),
                PdfCanvas.NEGRITO, 9, l.isSucesso() ? new Color(30, 110, 50) : new Color(170, 0, 0));
        c.paragrafo("URL: " + StringUtils.defaultString(l.getUrl()), PdfCanvas.NORMAL, 8);
        c.paragrafo("Mensagem: " + StringUtils.defaultString(l.getMensagem()), PdfCanvas.NORMAL, 8);
        // A null or blank response prints "(corpo vazio)", while a null URL, message or JSON
        // prints an empty value.
        c.paragrafo("Resposta da Scanntech: " + StringUtils.defaultIfBlank(l.getResposta(), "(corpo vazio)"),
                PdfCanvas.MONO, 7);
        c.paragrafo("JSON enviado: " + StringUtils.defaultString(l.getJsonEnvio()), PdfCanvas.MONO, 7);
        c.descer(6);
    }

    // ------------------------------------------------------------------
    // Utilitários
    // ------------------------------------------------------------------

    private String identificacaoEmpresa() {
        // Any exception from the query is logged and replaced by the same fixed text used for a
        // null result, so report generation goes on.
        try {
            return Optional.ofNullable(vendaRepository.findIdentificacaoEmpresa())
                    .orElse("Empresa não identificada no ERP");
        } catch (Exception e) {
            log.warn("Não foi possível ler a identificação da empresa no ERP", e);
            return "Empresa não identificada no ERP";
        }
    }

    private static BigDecimal soma(Stream<BigDecimal> valores) {
        // Null values are dropped; an empty stream gives BigDecimal.ZERO.
        return valores.filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static Color cor(AuditoriaVenda.Situacao s, int i) {
        // Sent coupons alternate plain and light gray; rejected, locked and pending-cancel coupons
        // are light red; temporary errors and queued coupons are light yellow; any other situation
        // is light gray.
        switch (s) {
            case ENVIADA: return i % 2 == 0 ? null : PdfCanvas.CINZA_CLARO;
            case REJEITADA, TRAVADA, CANCELAMENTO_PENDENTE: return PdfCanvas.VERMELHO_CLARO;
            case ERRO_TEMPORARIO, NA_FILA: return PdfCanvas.AMARELO_CLARO;
            default: return PdfCanvas.CINZA_CLARO;
        }
    }

    private static String moeda(BigDecimal valor) {
        // Brazilian format with thousands separators and 2 decimals, so 1234.5 becomes "1.234,50";
        // null prints "-".
        return valor == null ? "-" : String.format(new Locale("pt", "BR"), "%,.2f", valor);
    }

    /** Quantidade curta: {@code 3} e não {@code 3.000}; decimais com vírgula. */
    private static String quantidade(BigDecimal valor) {
        if (valor == null) {
            return "";
        }
        // Whole values are printed without decimals; 3.000 gives "3" and 1E+1 gives "10", not
        // scientific notation. Other values are rounded to 3 decimals, trailing zeros are dropped
        // and a comma is used, so 2.50 gives "2,5" and 1.23456 gives "1,235".
        return valor.stripTrailingZeros().scale() <= 0
                ? valor.setScale(0, RoundingMode.HALF_UP).toPlainString()
                : valor.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().replace('.', ',');
    }

    private static String dataHora(LocalDateTime data) {
        // Null timestamps print as empty text, not as an error.
        return data == null ? "" : DIA_HORA.format(data);
    }

    private static String sha256(Stream<String[]> linhas) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Each row becomes its cells (null as empty) joined by "|" plus a newline, and its
            // UTF-8 bytes are fed in stream order, so reordering rows changes the hash.
            linhas.map(l -> Arrays.stream(l).map(StringUtils::defaultString).collect(Collectors.joining("|")) + "\n")
                    .forEach(l -> digest.update(l.getBytes(StandardCharsets.UTF_8)));
            // The sign bit is forced positive and the result is padded to 64 lowercase hex digits,
            // so leading zero bytes are kept.
            return String.format("%064x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            // Checked exceptions are wrapped in an unchecked exception, so callers only declare
            // IOException.
            throw new IllegalStateException("SHA-256 indisponível", e);
        }
    }

    public RelatorioScanntechService(final ScanntechAuditoriaService auditoriaService,
                                     final ScanntechFechamentoDiarioService fechamentoService,
                                     final ScanntechEnvioLogService envioLogService,
                                     final VendaRepository vendaRepository,
                                     final ScanntechItensService itensService) {
        this.auditoriaService = auditoriaService;
        this.fechamentoService = fechamentoService;
        this.envioLogService = envioLogService;
        this.vendaRepository = vendaRepository;
        this.itensService = itensService;
    }
}
