/*
 * Builds a Swing panel that loads sold item lines for a date range from the supplied period
 * source. It groups them into a per-item or per-promotion summary table and shows the coupon lines
 * behind the selected summary row. Querying and PDF generation run off the event thread through
 * executar, which disables the three action buttons and applies the result back on the event
 * thread. CSV export writes the last query result synchronously. Data flows one way: consultar
 * stores itens and consultado, preencherResumo derives resumo and clears the coupon table, and
 * mostrarCupons filters itens into cupons for the selected row.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.MotorApplication;
import com.galrinia.motor.model.dto.ItemVendidoDTO;
import com.galrinia.motor.model.dto.ResumoItemPromocao;
import com.galrinia.motor.relatorio.RelatorioScanntechService;
import com.galrinia.motor.service.ScanntechItensService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Painel "Itens e promoções": consulta de itens vendidos em um período e
 * exportação em PDF e CSV, com duas visões — o <b>resumo por item (ou por
 * promoção)</b>, onde a linha selecionada mostra os <b>cupons</b> em que o
 * item foi vendido, e o <b>reembolso estimado</b> das unidades aceitas.
 */
public class PainelItensPromocoes extends JPanel {

    private static final Logger log = LoggerFactory.getLogger(PainelItensPromocoes.class);

    private static final DateTimeFormatter DIA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final String POR_ITEM = "Item";
    private static final String POR_PROMOCAO = "Promoção";

    private final ScanntechItensService itensService = MotorApplication.getBean(ScanntechItensService.class);
    private final RelatorioScanntechService relatorioService = MotorApplication.getBean(RelatorioScanntechService.class);
    /**
     * Yields the range as a two-element array, start then end; an empty Optional makes consultar
     * return without querying.
     */
    private final Supplier<Optional<LocalDate[]>> periodo;

    private final JTextField txtItem = new JTextField(18);
    private final JCheckBox ckSomentePromocao = new JCheckBox("Somente itens em promoção Scanntech", true);
    private final JComboBox<String> cbAgrupar = new JComboBox<>(new String[]{POR_ITEM, POR_PROMOCAO});
    private final JTextField txtReembolso = new JTextField(6);
    private final JLabel lbResumo = new JLabel(" ");

    /**
     * Zero-based column 8 holds the units in non-accepted coupons, which RiscoRenderer(8) reads to
     * tint summary rows.
     */
    private final DefaultTableModel modeloResumo = modelo("Cód. barras", "Descrição / Promoção", "Unidades", "Cupons",
            "Total pago", "Desconto", "Desconto Scanntech", "Unid. em cupom aceito", "Unid. em cupom NÃO aceito",
            "Cupons NÃO aceitos", "Reembolso estimado");
    private final JTable tbResumo = new JTable(modeloResumo);
    /**
     * The last column holds the "Aceito"/"NÃO aceito" text that RiscoRenderer(-1) compares
     * against.
     */
    private final DefaultTableModel modeloCupons = modelo("Data", "PDV", "Cupom", "Promoção", "Descrição", "Cód. barras",
            "Qtde", "Unit.", "Desconto", "Total", "Scanntech");
    private final JTable tbCupons = new JTable(modeloCupons);

    /**
     * Disabled together while a background task runs and re-enabled in done(), so a second query
     * or PDF cannot start meanwhile.
     */
    private final List<JButton> acoes;

    /**
     * Result of the last successful query; changing the grouping or the refund value re-summarises
     * this list without querying again.
     */
    private List<ItemVendidoDTO> itens = Collections.emptyList();
    private List<ResumoItemPromocao> resumo = Collections.emptyList();
    private List<ItemVendidoDTO> cupons = Collections.emptyList();
    /**
     * Period of the last successful query, null until one completes; gerarPdf refuses to run while
     * it is null.
     */
    private LocalDate[] consultado;

    public PainelItensPromocoes(Supplier<Optional<LocalDate[]>> periodo) {
        super(new BorderLayout(4, 4));
        this.periodo = periodo;

        JPanel filtros = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 4));
        filtros.add(new JLabel("Item (código de barras, código interno ou parte da descrição):"));
        filtros.add(txtItem);
        filtros.add(ckSomentePromocao);
        filtros.add(new JLabel("Agrupar por:"));
        filtros.add(cbAgrupar);
        filtros.add(new JLabel("Reembolso por unidade R$ (opcional):"));
        filtros.add(txtReembolso);
        JButton btConsultar = new JButton("Consultar itens");
        JButton btPdf = new JButton("Relatório PDF");
        JButton btCsv = new JButton("CSV");
        acoes = Arrays.asList(btConsultar, btPdf, btCsv);
        btConsultar.addActionListener(e -> consultar());
        btPdf.addActionListener(e -> gerarPdf());
        btCsv.addActionListener(e -> exportarCsv());
        txtItem.addActionListener(e -> consultar());
        // Grouping and refund edits only rebuild the summary from the items already loaded.
        cbAgrupar.addActionListener(e -> preencherResumo());
        txtReembolso.addActionListener(e -> preencherResumo());
        acoes.forEach(filtros::add);

        tbResumo.setAutoCreateRowSorter(true);
        tbResumo.setDefaultRenderer(Object.class, new RiscoRenderer(8));
        // Skipping adjusting events refills the coupon table once per final selection instead of
        // on every intermediate drag step.
        tbResumo.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) mostrarCupons();
        });
        // Widths are given in column order; larguras ignores any beyond the column count.
        larguras(tbResumo, 110, 300, 80, 60, 95, 80, 105, 120, 145, 110, 110);

        tbCupons.setAutoCreateRowSorter(true);
        tbCupons.setDefaultRenderer(Object.class, new RiscoRenderer(-1));
        larguras(tbCupons, 115, 45, 65, 230, 260, 110, 60, 70, 70, 80, 90);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                comTitulo(new JScrollPane(tbResumo), "Resumo do período (selecione para ver os cupons)"),
                comTitulo(new JScrollPane(tbCupons), "Cupons (modelo do relatório de vendas com promoções da Scanntech)"));
        split.setResizeWeight(0.5);

        add(filtros, BorderLayout.NORTH);
        add(split, BorderLayout.CENTER);
        add(lbResumo, BorderLayout.SOUTH);
    }

    /* ================= CONSULTA E RESUMO ================= */

    private void consultar() {
        Optional<LocalDate[]> p = periodo.get();
        if (!p.isPresent()) return;
        // Filter and checkbox are read here on the event thread, before the worker starts, because
        // Swing components should not be read from the background thread.
        String filtro = txtItem.getText();
        boolean somentePromocao = ckSomentePromocao.isSelected();
        executar("Consultando itens...", () -> {
            // Runs in the background; the returned Runnable is applied later on the event thread
            // by executar's done().
            List<ItemVendidoDTO> resultado = itensService.itens(p.get()[0], p.get()[1], filtro, somentePromocao);
            return () -> {
                // Assigned only on success, so a failed query leaves the previous period and items
                // in place.
                consultado = p.get();
                itens = resultado;
                preencherResumo();
            };
        });
    }

    private void preencherResumo() {
        resumo = POR_PROMOCAO.equals(cbAgrupar.getSelectedItem()) ? itensService.resumoPorPromocao(itens)
                : itensService.resumoPorItem(itens);
        // Null when the field is blank or unparsable; that null is passed as-is to
        // reembolsoEstimado and hides the refund part of the status label.
        BigDecimal porUnidade = reembolsoPorUnidade();
        boolean porPromocao = POR_PROMOCAO.equals(cbAgrupar.getSelectedItem());
        modeloResumo.setRowCount(0);
        resumo.forEach(r -> modeloResumo.addRow(new Object[]{
                porPromocao ? "" : r.getCodigoBarras(), porPromocao ? r.getPromocao() : r.getDescricao(),
                qtd(r.getQuantidade()), Long.valueOf(r.getCupons()), dinheiro(r.getTotal()), dinheiro(r.getDesconto()),
                dinheiro(r.getDescontoScanntech()), qtd(r.getQuantidadeAceita()), qtd(r.getQuantidadeNaoAceita()),
                Long.valueOf(r.getCuponsNaoAceitos()), dinheiro(r.reembolsoEstimado(porUnidade))}));
        // Summary rows were rebuilt, so coupons from the previous selection are cleared until a
        // row is picked again.
        modeloCupons.setRowCount(0);
        cupons = Collections.emptyList();

        // Resumo geral do período
        BigDecimal unidades = soma(itens.stream().map(ItemVendidoDTO::getQuantidade));
        // Items whose accepted flag is false or null both count as not accepted.
        BigDecimal naoAceitas = soma(itens.stream().filter(i -> !Boolean.TRUE.equals(i.getAceito()))
                .map(ItemVendidoDTO::getQuantidade));
        // Counts distinct coupon numbers, so a coupon with three non-accepted lines counts once.
        long cuponsNaoAceitos = itens.stream().filter(i -> !Boolean.TRUE.equals(i.getAceito()))
                .map(ItemVendidoDTO::getCupom).distinct().count();
        // The highlighted segment is red when any non-accepted units exist and green otherwise;
        // the refund total sums the per-row estimates of resumo.
        lbResumo.setText("<html>" + itens.size() + " linha(s) de item em "
                + itens.stream().map(ItemVendidoDTO::getCupom).distinct().count() + " cupom(ns)  |  Unidades: "
                + qtd(unidades) + "  |  Total pago: R$ " + dinheiro(soma(itens.stream().map(ItemVendidoDTO::getTotal)))
                + "  |  Desconto Scanntech registrado: R$ "
                + dinheiro(soma(itens.stream().map(ItemVendidoDTO::getDescontoScanntech)))
                + "  |  <font color='" + (naoAceitas.signum() > 0 ? "#b00000" : "#1e6e32") + "'><b>Unidades em cupom "
                + "NÃO aceito pela Scanntech: " + qtd(naoAceitas) + " (" + cuponsNaoAceitos + " cupons) - fora do "
                + "reembolso até o cupom ser aceito</b></font>"
                + (porUnidade != null ? "  |  Reembolso estimado (unid. aceitas x R$ " + dinheiro(porUnidade) + "): R$ "
                + dinheiro(soma(resumo.stream().map(r -> r.reembolsoEstimado(porUnidade)))) : "") + "</html>");
    }

    /** Mostra os cupons do item/promoção selecionado no resumo. */
    private void mostrarCupons() {
        // Returns -1 when the selection is cleared, for example after the summary rows are reset.
        int linha = tbResumo.getSelectedRow();
        if (linha < 0) return;
        // The view index is converted because the row sorter may reorder rows; resumo and the
        // model rows share the same order since both are built in one pass.
        ResumoItemPromocao r = resumo.get(tbResumo.convertRowIndexToModel(linha));
        boolean porPromocao = POR_PROMOCAO.equals(cbAgrupar.getSelectedItem());
        // Rebuilds the coupon list from itens using the same key as the current grouping: the
        // promotion text from the service, or barcode plus description compared null-safely.
        cupons = itens.stream()
                .filter(i -> porPromocao ? ScanntechItensService.promocao(i).equals(r.getPromocao())
                        : Objects.equals(i.getCodigoBarras(), r.getCodigoBarras())
                                && Objects.equals(i.getDescricao(), r.getDescricao()))
                .collect(Collectors.toList());
        modeloCupons.setRowCount(0);
        cupons.forEach(i -> modeloCupons.addRow(linhaCupom(i)));
    }

    /**
     * Lays out one coupon row for the eleven coupon columns; a missing date becomes an empty
     * string and a null or false accepted flag reads "NÃO aceito".
     */
    public static Object[] linhaCupom(ItemVendidoDTO i) {
        return new Object[]{i.getData() != null ? DIA_HORA.format(i.getData()) : "", i.getCaixa(), i.getCupom(),
                ScanntechItensService.promocao(i), i.getDescricao(), i.getCodigoBarras(), qtd(i.getQuantidade()),
                dinheiro(i.getUnitario()), dinheiro(i.getDesconto()), dinheiro(i.getTotal()),
                Boolean.TRUE.equals(i.getAceito()) ? "Aceito" : "NÃO aceito"};
    }

    /* ================= EXPORTAÇÃO ================= */

    private void gerarPdf() {
        if (consultado == null) {
            JOptionPane.showMessageDialog(this, "Consulte os itens antes de gerar o relatório.");
            return;
        }
        // The service suggests the file name from the queried period and the current filter text.
        File sugestao = relatorioService.arquivoItens(consultado[0], consultado[1], txtItem.getText());
        JFileChooser escolha = new JFileChooser(sugestao.getParentFile());
        escolha.setSelectedFile(sugestao);
        if (escolha.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
        File destino = escolha.getSelectedFile();
        // The period comes from the last query, while the filter, checkbox and refund value are
        // read from the fields as they are now.
        LocalDate[] p = consultado;
        String filtro = txtItem.getText();
        boolean somentePromocao = ckSomentePromocao.isSelected();
        BigDecimal porUnidade = reembolsoPorUnidade();
        executar("Gerando relatório PDF de itens...", () -> {
            // The PDF is produced by the report service from these arguments, not from the rows
            // shown in the tables.
            File pdf = relatorioService.gerarRelatorioItens(p[0], p[1], filtro, somentePromocao, porUnidade, destino);
            return () -> {
                lbResumo.setText("PDF gerado: " + pdf.getAbsolutePath());
                // A failure to open the file is only logged; the PDF is already saved and the
                // status label already names it.
                try {
                    if (Desktop.isDesktopSupported()) Desktop.getDesktop().open(pdf);
                } catch (Exception e) {
                    log.warn("PDF gerado, mas não foi possível abri-lo: {}", pdf.getAbsolutePath(), e);
                }
            };
        });
    }

    private void exportarCsv() {
        if (itens.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Nada para exportar. Consulte os itens primeiro.");
            return;
        }
        // Writes on the event thread and exports itens, which always holds every line of the last
        // query, whatever the summary selection.
        JFileChooser escolha = new JFileChooser(RelatorioScanntechService.pastaRelatorios());
        escolha.setSelectedFile(new File(RelatorioScanntechService.pastaRelatorios(), "itens_promocoes_scanntech.csv"));
        if (escolha.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(
                Files.newOutputStream(escolha.getSelectedFile().toPath()), StandardCharsets.UTF_8))) {
            // A leading byte order mark lets spreadsheet programs detect UTF-8, so accented
            // descriptions display correctly.
            out.print('\uFEFF');
            out.println("data;pdv;cupom;promocao;descricao;codigo_barras;quantidade;unitario;desconto;total;"
                    + "desconto_scanntech;scanntech");
            // Semicolons inside values become commas so they cannot split columns, and null values
            // become empty fields; decimals use csv() with a comma separator.
            itens.forEach(i -> out.println(Stream.of(i.getData() != null ? DIA_HORA.format(i.getData()) : "",
                    i.getCaixa(), i.getCupom(), ScanntechItensService.promocao(i), i.getDescricao(),
                    i.getCodigoBarras(), csv(i.getQuantidade()), csv(i.getUnitario()), csv(i.getDesconto()),
                    csv(i.getTotal()), csv(i.getDescontoScanntech()),
                    Boolean.TRUE.equals(i.getAceito()) ? "Aceito" : "NAO aceito")
                    .map(c -> c == null ? "" : String.valueOf(c).replace(';', ',')).collect(Collectors.joining(";"))));
            // try-with-resources closes the writer on both success and failure.
            lbResumo.setText("CSV exportado: " + escolha.getSelectedFile().getAbsolutePath());
        } catch (Exception e) {
            log.error("Erro ao exportar CSV de itens", e);
            JOptionPane.showMessageDialog(this, "Erro ao exportar: " + e.getMessage());
        }
    }

    /* ================= APOIO ================= */

    private BigDecimal reembolsoPorUnidade() {
        // Parses Brazilian notation: "1.234,56" drops dots to "1234,56" and turns the comma into a
        // dot, giving 1234.56; typing "2.5" yields 25.
        String valor = txtReembolso.getText().trim().replace(".", "").replace(',', '.');
        try {
            // Blank or unparsable input returns null rather than throwing, meaning no refund
            // value.
            return valor.isEmpty() ? null : new BigDecimal(valor);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The Callable does the slow work in the background and returns a Runnable that updates fields
     * and widgets on the event thread.
     */
    private void executar(String mensagem, Callable<Runnable> tarefa) {
        acoes.forEach(b -> b.setEnabled(false));
        lbResumo.setText(mensagem);
        new SwingWorker<Runnable, Void>() {
            @Override
            protected Runnable doInBackground() throws Exception {
                return tarefa.call();
            }

            @Override
            protected void done() {
                // Buttons are re-enabled before the result is applied, so they come back even when
                // the task failed.
                acoes.forEach(b -> b.setEnabled(true));
                try {
                    get().run();
                } catch (Exception e) {
                    // get() wraps a background failure in an ExecutionException, so the cause is
                    // unwrapped to show its own message; an exception from the Runnable itself is
                    // caught here as well.
                    Throwable causa = e.getCause() != null ? e.getCause() : e;
                    log.error("Erro no relatório de itens Scanntech", causa);
                    lbResumo.setText("Erro: " + causa.getMessage());
                }
            }
        }.execute();
    }

    private static JPanel comTitulo(JComponent c, String titulo) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(new JLabel(" " + titulo), BorderLayout.NORTH);
        p.add(c, BorderLayout.CENTER);
        return p;
    }

    private static DefaultTableModel modelo(String... colunas) {
        return new DefaultTableModel(colunas, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell is read-only, so table clicks only select rows.
                return false;
            }
        };
    }

    private static void larguras(JTable tabela, int... larguras) {
        IntStream.range(0, Math.min(larguras.length, tabela.getColumnCount()))
                .forEach(i -> tabela.getColumnModel().getColumn(i).setPreferredWidth(larguras[i]));
        // Auto-resize is turned off so the preferred widths hold and the scroll pane scrolls
        // horizontally instead of squeezing columns.
        tabela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    private static BigDecimal soma(Stream<BigDecimal> valores) {
        // Nulls are skipped, and an empty stream sums to zero.
        return valores.filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** Formato monetário brasileiro (1.234,56). */
    public static String dinheiro(BigDecimal v) {
        // 1234.5 becomes "1.234,50"; null becomes an empty string.
        return v == null ? "" : String.format(new Locale("pt", "BR"), "%,.2f", v);
    }

    public static String qtd(BigDecimal v) {
        // Whole values print without decimals (3.000 gives "3", 10 gives "10" via toPlainString),
        // others keep up to three places with a comma (1.2345 gives "1,235", 0.500 gives "0,5").
        return v == null ? "" : v.stripTrailingZeros().scale() <= 0
                ? v.setScale(0, RoundingMode.HALF_UP).toPlainString()
                : v.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().replace('.', ',');
    }

    private static String csv(BigDecimal v) {
        // Always two places, comma separator and no thousands grouping: 1234.5 becomes "1234,50".
        return v == null ? "" : v.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
    }

    /** Pinta em vermelho as linhas em risco de reembolso (cupom não aceito). */
    private static class RiscoRenderer extends DefaultTableCellRenderer {

        /**
         * Model column holding the risk value; a negative value means the model's last column with
         * the accepted text.
         */
        private final int colunaRisco;

        RiscoRenderer(int colunaRisco) {
            this.colunaRisco = colunaRisco;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Selected rows keep the selection color.
            if (!isSelected) {
                // The model row is needed because row is a view index under the sorter, and the
                // column is a model index, so column reordering does not affect it.
                Object risco = table.getModel().getValueAt(table.convertRowIndexToModel(row),
                        colunaRisco >= 0 ? colunaRisco : table.getModel().getColumnCount() - 1);
                // In numeric mode any rendered quantity other than "0" or "" is a risk; qtd
                // renders zero as "0" and null as "".
                boolean emRisco = colunaRisco >= 0 ? !"0".equals(String.valueOf(risco)) && !"".equals(String.valueOf(risco))
                        : "NÃO aceito".equals(risco);
                // White is set explicitly because the renderer component is reused for every cell,
                // and a previous red would otherwise carry over.
                c.setBackground(emRisco ? new Color(255, 225, 225) : Color.WHITE);
            }
            return c;
        }
    }

    /** Chave de agrupamento por item (código de barras + descrição). */
    static Function<ItemVendidoDTO, String> chaveItem() {
        // Null parts become empty strings, so a null barcode with description "X" yields "|X".
        return i -> StringUtils.defaultString(i.getCodigoBarras()) + "|" + StringUtils.defaultString(i.getDescricao());
    }
}
