/*
 * Shows a non-modal Swing dialog that audits how sales were sent to Scanntech and queues them to
 * be sent again. A query reads a date range from the filter fields and loads four things on a
 * background worker: the per-sale audit, the daily-closing comparison, the latest reprocessing
 * runs and the payment forms that lack a code. It then fills three tables on the UI thread and
 * records the range it queried. That recorded range, not the editable date fields, drives the
 * reprocessing, resend and PDF actions, so those buttons refuse to act before a query. Every slow
 * call goes through executar, which disables the registered buttons, runs the work off the UI
 * thread and applies its result back on it.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.MotorApplication;
import com.galrinia.motor.model.ScanntechEnvioLog;
import com.galrinia.motor.model.ScanntechReprocessamento;
import com.galrinia.motor.model.Venda;
import com.galrinia.motor.model.dto.AuditoriaVenda;
import com.galrinia.motor.model.dto.AuditoriaVenda.Situacao;
import com.galrinia.motor.model.dto.FechamentoComparativo;
import com.galrinia.motor.model.dto.FormaPagamentoDTO;
import com.galrinia.motor.relatorio.RelatorioScanntechService;
import com.galrinia.motor.service.ScanntechAuditoriaService;
import com.galrinia.motor.service.ScanntechEnvioLogService;
import com.galrinia.motor.service.ScanntechFechamentoDiarioService;
import com.galrinia.motor.service.ScanntechReprocessamentoService;
import com.galrinia.motor.service.VendaService;
import com.galrinia.motor.task.scanntech.ScannTechTicketTask;
import com.galrinia.motor.util.DataUtils;
import com.galrinia.motor.util.SenhaUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Janela de auditoria do envio à Scanntech: as vendas do ERP são cruzadas com o que foi enviado
 * ({@link ScanntechAuditoriaService}), os fechamentos diários são comparados
 * ({@link ScanntechFechamentoDiarioService}) e os reprocessamentos ficam registrados
 * ({@link ScanntechReprocessamentoService}).
 */
public class ViewAuditoriaScanntech extends JDialog {

	private static final Logger log = LoggerFactory.getLogger(ViewAuditoriaScanntech.class);

	private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter DIA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	/**
	 * MES formats the month entries of the combo and aplicarMes parses them back with it, so both
	 * directions must keep the same pattern.
	 */
	private static final DateTimeFormatter MES = DateTimeFormatter.ofPattern("MM/yyyy");
	/**
	 * Sentinel first entry of the month combo; when it is selected, aplicarMes leaves the date
	 * fields exactly as typed.
	 */
	private static final String PERSONALIZADO = "Personalizado";

	/**
	 * Single open instance: abrir reuses it and the windowClosed listener clears it, so a disposed
	 * dialog is never shown again.
	 */
	private static ViewAuditoriaScanntech janela;

	/**
	 * Services are looked up once from the application context when the dialog is built and are
	 * used from both the UI thread and the worker threads.
	 */
	private final ScanntechAuditoriaService auditoriaService = MotorApplication.getBean(ScanntechAuditoriaService.class);
	private final ScanntechReprocessamentoService reprocessamentoService = MotorApplication.getBean(ScanntechReprocessamentoService.class);
	private final ScanntechFechamentoDiarioService fechamentoService = MotorApplication.getBean(ScanntechFechamentoDiarioService.class);
	private final ScanntechEnvioLogService envioLogService = MotorApplication.getBean(ScanntechEnvioLogService.class);
	private final VendaService vendaService = MotorApplication.getBean(VendaService.class);
	private final DataUtils dataUtils = MotorApplication.getBean(DataUtils.class);
	private final RelatorioScanntechService relatorioService = MotorApplication.getBean(RelatorioScanntechService.class);

	// Filtros
	private final JComboBox<String> cbMes = new JComboBox<>();
	/**
	 * Dates are typed as dd/MM/yyyy; periodo parses and validates them, and choosing a month
	 * overwrites both fields.
	 */
	private final JTextField txtDe = new JTextField(9);
	private final JTextField txtAte = new JTextField(9);
	/**
	 * Only a numeric value filters the table; blank or non-numeric text shows every caixa (see
	 * aplicarFiltroTabela).
	 */
	private final JTextField txtCaixa = new JTextField(5);
	/**
	 * Starts checked, so the first query shows only sales not yet accepted; toggling it re-filters
	 * the loaded list without going back to the database.
	 */
	private final JCheckBox ckSomenteNaoEnviadas = new JCheckBox("Somente não enviadas", true);
	private final JLabel lbResumo = new JLabel(" ");
	private final JLabel lbStatus = new JLabel(" ");

	// Abas
	private final DefaultTableModel modeloVendas = modelo("Número", "Caixa", "Data/hora", "Estado", "Total",
			"Situação", "Motivo", "Tentativas", "Último envio", "HTTP");
	/**
	 * Rows are added to this model in the order of visiveis, so a model row index is also an index
	 * into visiveis; the selection code, the detail, the voucher and SituacaoRenderer all depend
	 * on that.
	 */
	private final JTable tbVendas = new JTable(modeloVendas);
	private final JTextArea txtDetalhe = new JTextArea();
	private int detalheAtual;

	/**
	 * Column positions matter: FechamentoRenderer reads "Situação" at model index 5 and
	 * "Diferença" at model index 8.
	 */
	private final DefaultTableModel modeloFechamentos = modelo("Caixa", "Dia", "Vendas (ERP)", "Canceladas (ERP)",
			"Líquido (ERP)", "Situação", "Vendas enviadas", "Líquido enviado", "Diferença", "Tentativas", "Enviado em", "Mensagem");
	private final JTable tbFechamentos = new JTable(modeloFechamentos);

	private final DefaultTableModel modeloReprocessamentos = modelo("Data/hora", "Modo", "De", "Até", "Vendas",
			"Fechamentos", "Usuário", "Observação");

	/**
	 * Holds every button created through botao; executar disables them all while a background task
	 * runs. The Fechar button is built directly and is not in this list, so it stays usable.
	 */
	private final List<JButton> acoes = new ArrayList<>();

	/** Vendas do período consultado (a lista visível é sempre um filtro dela). */
	private List<AuditoriaVenda> todas = Collections.emptyList();

	/** Linhas atualmente exibidas na tabela. */
	private List<AuditoriaVenda> visiveis = Collections.emptyList();

	/** Período efetivamente consultado: é o que rege os botões de reprocessamento. */
	private LocalDate consultadoDe;
	/**
	 * Both are set together only in the success callback of consultar and stay null until the
	 * first query completes; periodoConsultado checks consultadoDe before any action that depends
	 * on the range.
	 */
	private LocalDate consultadoAte;

	private ViewAuditoriaScanntech(Frame dono) {
		super(dono, "Auditoria / Reprocessamento Scanntech", false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// DISPOSE_ON_CLOSE fires windowClosed both for the window's close button and for
				// dispose() from Fechar, so clearing the reference here makes the next abrir build
				// a fresh dialog.
				janela = null;
			}
		});

		setLayout(new BorderLayout(6, 6));
		add(montarFiltros(), BorderLayout.NORTH);
		add(montarAbas(), BorderLayout.CENTER);
		add(montarRodape(), BorderLayout.SOUTH);

		setSize(1280, 760);
		setLocationRelativeTo(dono);

		// Mês atual + dezessete anteriores e "Personalizado" para qualquer recorte fora dessa faixa.
		YearMonth atual = YearMonth.now();
		// The first addItem selects "Personalizado" before any listener exists, so nothing fires;
		// the listener is attached afterwards, and setSelectedIndex(1) then runs aplicarMes and
		// fills the dates with the current month, which sits at index 1 (index 18 is seventeen
		// months earlier).
		cbMes.addItem(PERSONALIZADO);
		IntStream.range(0, 18).mapToObj(atual::minusMonths).map(MES::format).forEach(cbMes::addItem);
		cbMes.addActionListener(e -> aplicarMes());
		cbMes.setSelectedIndex(1);
	}

	/** Abre (ou traz à frente) a janela, não modal. */
	public static void abrir(Frame dono) {
		// Repeated calls reuse the same instance, so filter values and loaded tables survive until
		// the dialog is closed.
		if (janela == null) {
			janela = new ViewAuditoriaScanntech(dono);
		}
		janela.setVisible(true);
		janela.toFront();
	}

	// ---------------------------------------------------------------- montagem

	private JPanel montarFiltros() {
		JPanel filtros = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 6));
		filtros.add(new JLabel("Mês:"));
		filtros.add(cbMes);
		filtros.add(new JLabel("De:"));
		filtros.add(txtDe);
		filtros.add(new JLabel("Até:"));
		filtros.add(txtAte);
		filtros.add(new JLabel("Caixa:"));
		filtros.add(txtCaixa);
		filtros.add(ckSomenteNaoEnviadas);
		JButton btConsultar = botao("Consultar", e -> consultar());
		filtros.add(btConsultar);

		// Filtro que não precisa de nova consulta: só reavalia o que já está na tabela.
		ckSomenteNaoEnviadas.addActionListener(e -> aplicarFiltroTabela());
		// Pressing Enter anywhere in the dialog triggers Consultar.
		getRootPane().setDefaultButton(btConsultar);
		return filtros;
	}

	private JTabbedPane montarAbas() {
		// With the auto-created sorter, a view row differs from the model row after sorting; every
		// lookup into visiveis therefore goes through convertRowIndexToModel.
		tbVendas.setAutoCreateRowSorter(true);
		// DefaultTableModel reports Object as the class of every column, so this renderer paints
		// every cell, numbers included, and colours whole rows.
		tbVendas.setDefaultRenderer(Object.class, new SituacaoRenderer());
		tbVendas.getSelectionModel().addListSelectionListener(e -> {
			// Skips the intermediate events of a drag selection, so only one history load starts
			// per settled selection.
			if (!e.getValueIsAdjusting()) {
				mostrarDetalhe();
			}
		});
		// Widths are given in column order; larguras also turns auto-resize off, so these widths
		// hold and the scroll pane scrolls sideways.
		larguras(tbVendas, 70, 50, 130, 80, 75, 200, 420, 70, 130, 45);

		txtDetalhe.setEditable(false);
		txtDetalhe.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		txtDetalhe.setLineWrap(true);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tbVendas),
				new JScrollPane(txtDetalhe));
		split.setResizeWeight(0.6);

		tbFechamentos.setAutoCreateRowSorter(true);
		tbFechamentos.setDefaultRenderer(Object.class, new FechamentoRenderer());
		larguras(tbFechamentos, 50, 80, 80, 90, 95, 90, 95, 95, 80, 70, 130, 300);

		JTable tbReprocessamentos = new JTable(modeloReprocessamentos);
		larguras(tbReprocessamentos, 130, 140, 80, 80, 60, 80, 160, 300);

		JTabbedPane abas = new JTabbedPane();
		abas.addTab("Vendas", split);
		abas.addTab("Fechamentos diários (ERP x enviado)", new JScrollPane(tbFechamentos));
		abas.addTab("Reprocessamentos", new JScrollPane(tbReprocessamentos));
		// The panel receives periodo as a callback, so it validates and reads the current date
		// fields itself, not the last queried range.
		abas.addTab("Itens e promoções", new PainelItensPromocoes(this::periodo));
		return abas;
	}

	private JPanel montarRodape() {
		// Two rows of five cells: the nine action buttons plus Fechar fill the grid in the order
		// they are added.
		JPanel botoes = new JPanel(new GridLayout(2, 5, 6, 4));
		JButton btTudo = botao("Reprocessar tudo não aceito", e -> reprocessarTudoNaoAceito());
		btTudo.setFont(btTudo.getFont().deriveFont(Font.BOLD));
		btTudo.setToolTipText("Tudo que a Scanntech não aceitou desde o início da integração, "
				+ "já corrigindo as formas de pagamento sem código Scanntech");
		botoes.add(btTudo);
		botoes.add(dica(botao("Reprocessar selecionadas", e -> reprocessarSelecionadas()),
				"Volta para a fila as vendas selecionadas na aba Vendas"));
		botoes.add(dica(botao("Pendências do período", e -> reprocessarPendenciasDoPeriodo()),
				"Reprocessa só o que não foi aceito no período consultado"));
		botoes.add(dica(botao("Reenviar fechamentos", e -> reenviarFechamentos()),
				"Recalcula pela tabela de vendas e reenvia só os fechamentos diários do período"));
		botoes.add(dica(botao("Enviar agora", e -> enviarAgora()),
				"Executa o envio à Scanntech agora, sem esperar a tarefa automática"));
		botoes.add(dica(botao("Reenviar período completo...", e -> reenviarPeriodoCompleto()),
				"Reenvia TUDO do período, inclusive o já aceito: só quando a Scanntech pedir"));
		botoes.add(dica(botao("Relatório PDF do período", e -> relatorioPeriodo()),
				"Conciliação ERP x Scanntech em PDF, para comprovação"));
		botoes.add(dica(botao("Comprovante PDF da venda", e -> comprovanteVenda()),
				"Tentativas, JSON enviado e resposta da Scanntech da venda selecionada"));
		botoes.add(dica(botao("Exportar CSV", e -> exportarCsv()), "Exporta a lista da aba Vendas"));
		JButton btFechar = new JButton("Fechar");
		btFechar.addActionListener(e -> dispose());
		botoes.add(btFechar);

		JPanel info = new JPanel(new GridLayout(2, 1));
		info.add(lbResumo);
		info.add(lbStatus);

		JPanel rodape = new JPanel(new BorderLayout());
		rodape.setBorder(BorderFactory.createEmptyBorder(0, 8, 6, 8));
		rodape.add(info, BorderLayout.CENTER);
		rodape.add(botoes, BorderLayout.SOUTH);
		return rodape;
	}

	private void aplicarMes() {
		String mes = (String) cbMes.getSelectedItem();
		if (mes == null || PERSONALIZADO.equals(mes)) {
			return;
		}
		// The end date is capped at today: for the current month the range runs from day 1 to
		// today, while a past month ends on its last day.
		YearMonth ym = YearMonth.parse(mes, MES);
		txtDe.setText(DIA.format(ym.atDay(1)));
		LocalDate fim = ym.atEndOfMonth();
		txtAte.setText(DIA.format(fim.isAfter(LocalDate.now()) ? LocalDate.now() : fim));
	}

	// ---------------------------------------------------------------- consulta

	private void consultar() {
		// periodo has already shown a message when it returns empty.
		Optional<LocalDate[]> periodo = periodo();
		if (!periodo.isPresent()) {
			return;
		}
		LocalDate de = periodo.get()[0];
		LocalDate ate = periodo.get()[1];
		// The four loads run on the worker thread; the returned Runnable runs on the UI thread and
		// is the only place the tables and fields change.
		executar("Consultando " + DIA.format(de) + " a " + DIA.format(ate) + "...", () -> {
			List<AuditoriaVenda> vendas = auditoriaService.auditar(de, ate);
			List<FechamentoComparativo> fechamentos = fechamentoService.comparativo(de, ate);
			List<ScanntechReprocessamento> reprocessamentos = reprocessamentoService.ultimos();
			List<String> formasSemCodigo = auditoriaService.formasPagamentoSemCodigoScanntech();
			return () -> {
				// Range and list are replaced only after all four loads succeed; if any throws,
				// executar reports it and the previous results stay on screen.
				consultadoDe = de;
				consultadoAte = ate;
				todas = vendas;
				// Must run after todas is assigned; atualizarResumo also reads todas, so the
				// summary covers every loaded row, not the filtered view.
				aplicarFiltroTabela();
				preencherFechamentos(fechamentos);
				preencherReprocessamentos(reprocessamentos);
				atualizarResumo(formasSemCodigo, fechamentos);
			};
		});
	}

	/** Reaplica os filtros locais (somente não enviadas, caixa) sem tocar no banco. */
	private void aplicarFiltroTabela() {
		// trim never returns null, and StringUtils.isNumeric is false for an empty string, so a
		// blank field gives an empty Optional and no caixa filter; typing "3" keeps caixa 3 only.
		Optional<Integer> caixa = Optional.of(txtCaixa.getText().trim())
				.filter(StringUtils::isNumeric)
				.map(Integer::valueOf);
		// Rows whose situation is INEXISTENTE pass the caixa filter whatever number is typed.
		visiveis = todas.stream()
				.filter(v -> !ckSomenteNaoEnviadas.isSelected() || !v.isEnviada())
				.filter(v -> !caixa.isPresent() || caixa.get().equals(v.getCaixa())
						|| v.getSituacao() == AuditoriaVenda.Situacao.INEXISTENTE)
				.collect(Collectors.toList());

		// Clearing and re-adding every row keeps the model aligned with the new visiveis.
		modeloVendas.setRowCount(0);
		// Totals show two decimals rounded half-up, so 12.345 becomes 12.35; zero attempts shows
		// as an empty cell.
		visiveis.forEach(v -> modeloVendas.addRow(new Object[] {
				v.getId(),
				v.getCaixa(),
				formatar(v.getDataVenda()),
				v.getEstado(),
				v.getTotal() != null ? v.getTotal().setScale(2, RoundingMode.HALF_UP) : null,
				v.getSituacao().getDescricao(),
				v.getMotivo(),
				v.getTentativas() > 0 ? v.getTentativas() : null,
				formatar(v.getUltimoEnvio()),
				v.getUltimoStatusHttp() }));
		// The old detail may describe a row that is no longer at the same position, so it is
		// cleared.
		txtDetalhe.setText("");
	}

	private void preencherFechamentos(List<FechamentoComparativo> fechamentos) {
		modeloFechamentos.setRowCount(0);
		fechamentos.forEach(f -> modeloFechamentos.addRow(new Object[] {
				f.getNumeroCaixa(),
				DIA.format(f.getData()),
				f.getQuantidadeErp(),
				f.getCanceladasErp(),
				f.getLiquidoErp(),
				f.getSituacao(),
				f.getQuantidadeEnviada(),
				f.getLiquidoEnviado(),
				f.getDiferenca(),
				f.getTentativas() > 0 ? f.getTentativas() : null,
				formatar(f.getEnviadoEm()),
				f.getMensagem() }));
	}

	private void preencherReprocessamentos(List<ScanntechReprocessamento> reprocessamentos) {
		modeloReprocessamentos.setRowCount(0);
		// Missing start or end dates print as empty text instead of reaching DIA.format.
		reprocessamentos.forEach(r -> modeloReprocessamentos.addRow(new Object[] {
				formatar(r.getDataHora()),
				r.getModo(),
				r.getDataInicio() != null ? DIA.format(r.getDataInicio()) : "",
				r.getDataFim() != null ? DIA.format(r.getDataFim()) : "",
				r.getQtdVendas(),
				r.getQtdFechamentos(),
				r.getUsuario(),
				r.getObservacao() }));
	}

	private void atualizarResumo(List<String> formasSemCodigo, List<FechamentoComparativo> fechamentos) {
		// EnumMap keeps situations in enum declaration order, so the summary lists them in a
		// stable order; situations with no sales do not appear.
		Map<Situacao, Long> porSituacao = todas.stream()
				.collect(Collectors.groupingBy(AuditoriaVenda::getSituacao, () -> new EnumMap<>(Situacao.class),
						Collectors.counting()));
		// Sums only reprocessable pending sales and skips null totals; the reduction starts at
		// zero, so an empty list gives 0.00.
		BigDecimal valorNaoEnviado = todas.stream().filter(AuditoriaVenda::isPendenciaReprocessavel)
				.map(AuditoriaVenda::getTotal).filter(Objects::nonNull)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
		long fechamentosDivergentes = fechamentos.stream().filter(FechamentoComparativo::isDivergente).count();
		long fechamentosSemRegistro = fechamentos.stream().filter(FechamentoComparativo::isSemRegistro).count();

		String resumo = porSituacao.entrySet().stream()
				.map(e -> e.getKey().getDescricao() + ": " + e.getValue())
				.collect(Collectors.joining("  |  "));
		lbResumo.setText("<html><b>" + todas.size() + " numeração(ões)</b>  |  " + resumo
				+ "  |  <b>Valor elegível não enviado: R$ " + valorNaoEnviado.setScale(2, RoundingMode.HALF_UP)
				+ "</b>  |  Fechamentos divergentes: " + fechamentosDivergentes
				+ "  |  Sem registro local (versão anterior): " + fechamentosSemRegistro + "</html>");

		// An empty list gives a plain status; otherwise the form names are joined with commas in
		// red HTML.
		lbStatus.setText(formasSemCodigo.isEmpty() ? "Consulta concluída."
				: "<html><font color='#b00000'><b>Formas de pagamento sem código Scanntech no ERP</b> "
						+ "(enviadas como 9 - dinheiro; ajuste o código no cadastro): "
						+ String.join(", ", formasSemCodigo) + "</font></html>");
	}

	private void mostrarDetalhe() {
		// Only the latest selection's history reaches txtDetalhe.
		final int consulta = ++detalheAtual;
		// getSelectedRow returns -1 once the selection is gone, for example after setRowCount(0).
		int linha = tbVendas.getSelectedRow();
		if (linha < 0) {
			return;
		}
		AuditoriaVenda v = visiveis.get(tbVendas.convertRowIndexToModel(linha));
		// A number that does not exist has no history to load, so the reason already in the row is
		// shown at once.
		if (v.getSituacao() == AuditoriaVenda.Situacao.INEXISTENTE) {
			txtDetalhe.setText("Numeração " + v.getId() + ": " + v.getMotivo());
			return;
		}
		// Consulta os históricos em segundo plano para não travar a tela.
		txtDetalhe.setText("Carregando histórico da venda " + v.getId() + "...");
		// detalhe queries the database, so it runs in doInBackground; done runs on the UI thread,
		// where get() rethrows any failure wrapped in ExecutionException.
		new SwingWorker<String, Void>() {
			@Override
			protected String doInBackground() {
				return detalhe(v);
			}

			@Override
			protected void done() {
				if (consulta != detalheAtual) {
					return;
				}
				try {
					txtDetalhe.setText(get());
					// Moves the caret to the start so the header is in view, not the end of a long
					// history.
					txtDetalhe.setCaretPosition(0);
				} catch (Exception e) {
					log.error("Erro ao montar detalhe da venda {}", v.getId(), e);
					txtDetalhe.setText("Erro ao carregar o histórico: " + e.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * Runs on the worker thread and builds plain text: a sale header, the sale's send history, a
	 * fallback to the JSON stored on the sale, and the daily-closing history for that caixa and
	 * day.
	 */
	private String detalhe(AuditoriaVenda v) {
		StringBuilder sb = new StringBuilder();
		sb.append("Venda ").append(v.getId()).append(" | Caixa ").append(v.getCaixa()).append(" | ")
				.append(formatar(v.getDataVenda())).append(" | ").append(v.getEstado()).append(" | R$ ")
				.append(v.getTotal() != null ? v.getTotal().setScale(2, RoundingMode.HALF_UP) : "").append('\n')
				.append("Situação: ").append(v.getSituacao().getDescricao()).append('\n');
		if (StringUtils.isNotBlank(v.getMotivo())) {
			sb.append("Motivo: ").append(v.getMotivo()).append('\n');
		}

		// Histórico de tentativas de envio da venda.
		List<ScanntechEnvioLog> historico = envioLogService.historicoDaVenda(v.getId());
		sb.append("\n==== Histórico de envios (").append(historico.size()).append(" tentativa(s), ")
				.append("mais recente primeiro) ====\n");
		// Entries are listed in the order the service returns them; the header says the most
		// recent comes first.
		historico.forEach(l -> anexar(sb, l));
		if (historico.isEmpty()) {
			// Vendas transmitidas antes da versão com histórico: fica o último JSON gravado na venda.
			Optional<Venda> venda = vendaService.findById(v.getId());
			sb.append("Sem tentativas no histórico local (envios anteriores à versão com histórico).\n");
			// Each stored JSON block is added only when non-blank; if the sale is not found, only
			// the "no history" line remains.
			venda.map(Venda::getJsonEnvio)
					.filter(StringUtils::isNotBlank)
					.ifPresent(j -> sb.append("\nÚltimo JSON gravado na venda:\n").append(j).append('\n'));
			venda.map(Venda::getJsonEnvioCancelamento)
					.filter(StringUtils::isNotBlank)
					.ifPresent(j -> sb.append("\nÚltimo JSON de cancelamento gravado na venda:\n").append(j).append('\n'));
		}

		// The closing history needs both a caixa and a sale timestamp; the date part of the
		// timestamp selects the day.
		if (v.getCaixa() != null && v.getDataVenda() != null) {
			List<ScanntechEnvioLog> fechamentos = envioLogService.historicoDoFechamento(v.getCaixa(),
					v.getDataVenda().toLocalDate());
			sb.append("\n==== Fechamentos diários do caixa ").append(v.getCaixa()).append(" em ")
					.append(DIA.format(v.getDataVenda())).append(" (").append(fechamentos.size())
					.append(" envio(s)) ====\n");
			fechamentos.forEach(l -> anexar(sb, l));
		}
		return sb.toString();
	}

	/**
	 * Writes one summary line per log entry and then indented lines for URL, message, response and
	 * JSON; HTTP status and duration are left out when null, null texts print empty and a blank
	 * response prints "(vazia)".
	 */
	private static void anexar(StringBuilder sb, ScanntechEnvioLog l) {
		sb.append('[').append(formatar(l.getDataHora())).append("] ").append(l.getTipo())
				.append(l.getNumero() != null ? " nº " + l.getNumero() : "").append(" -> ")
				.append(l.isSucesso() ? "ACEITO" : "FALHA")
				.append(l.getStatusHttp() != null ? " | HTTP " + l.getStatusHttp() : "")
				.append(l.getDuracaoMs() != null ? " | " + l.getDuracaoMs() + " ms" : "").append('\n')
				.append("   URL: ").append(StringUtils.defaultString(l.getUrl())).append('\n')
				.append("   Mensagem: ").append(StringUtils.defaultString(l.getMensagem())).append('\n')
				.append("   Resposta Scanntech: ").append(StringUtils.defaultIfBlank(l.getResposta(), "(vazia)"))
				.append('\n')
				.append("   JSON enviado: ").append(StringUtils.defaultString(l.getJsonEnvio())).append("\n\n");
	}

	// ---------------------------------------------------------------- reprocessamento

	/**
	 * Reprocessa tudo que não foi aceito pela Scanntech desde o início da integração até hoje
	 * (exige senha master). Vendas já aceitas não são tocadas.
	 *
	 * <p>Se houver formas de pagamento sem código Scanntech válido no cadastro do ERP, pede o
	 * código correto para cada uma: vale para o cadastro e para os pagamentos das vendas pendentes.
	 */
	private void reprocessarTudoNaoAceito() {
		// The password is checked on the UI thread before any background work, so a wrong password
		// loads nothing.
		if (!SenhaUtils.isSenhaMasterValida()) {
			aviso("Senha master inválida.");
			return;
		}
		// The range starts at dataUtils.data(), the same start date periodo enforces, and ends
		// today.
		LocalDate inicio = dataUtils.data();
		LocalDate hoje = LocalDate.now();
		executar("Levantando tudo que não foi aceito desde " + DIA.format(inicio) + "...", () -> {
			List<AuditoriaVenda> pendencias = auditoriaService.auditar(inicio, hoje).stream()
					.filter(AuditoriaVenda::isPendenciaReprocessavel)
					.collect(Collectors.toList());
			List<FormaPagamentoDTO> formas = auditoriaService.formasPagamentoParaCorrigir();
			// Dialogs must open on the UI thread, so confirmation happens in the returned Runnable
			// and not in the worker.
			return () -> confirmarTudoNaoAceito(inicio, hoje, pendencias, formas);
		});
	}

	private void confirmarTudoNaoAceito(LocalDate inicio, LocalDate hoje, List<AuditoriaVenda> pendencias,
			List<FormaPagamentoDTO> formas) {
		// With no pending sales the method stops here, even if some forms lack codes; corrections
		// are only applied together with a reprocessing.
		if (pendencias.isEmpty()) {
			aviso("Nada a reprocessar: tudo desde " + DIA.format(inicio) + " foi aceito pela Scanntech.");
			return;
		}
		Map<Long, Long> correcoes = new LinkedHashMap<>();
		// Keys are form ids; a repeated id in formas would make toMap throw IllegalStateException.
		// The map labels the corrections below and is also passed to the service.
		Map<Long, String> nomes = formas.stream()
				.collect(Collectors.toMap(FormaPagamentoDTO::getId, FormaPagamentoDTO::getNome));
		if (!formas.isEmpty()) {
			// GridLayout(0, 2) means any number of rows with two columns: one label and one combo
			// per form.
			JPanel painel = new JPanel(new GridLayout(0, 2, 8, 6));
			Map<Long, JComboBox<String>> escolhas = new LinkedHashMap<>();
			formas.forEach(f -> {
				JComboBox<String> cb = new JComboBox<>(CODIGOS_PAGAMENTO);
				cb.setSelectedItem(sugestaoCodigo(f.getNome()));
				escolhas.put(f.getId(), cb);
				painel.add(new JLabel(f.getId() + " - " + f.getNome() + " (hoje: "
						+ Optional.ofNullable(f.getCodigoScanntech()).orElse(0L) + ")"));
				painel.add(cb);
			});
			JPanel conteudo = new JPanel(new BorderLayout(0, 8));
			conteudo.add(new JLabel("<html>Estas formas de pagamento estão <b>sem código Scanntech "
					+ "válido</b> no cadastro (fora da tabela 9 a 15; a Scanntech rejeita, ex.: "
					+ "CODIGO_TIPO_PAGO_VACIO).<br>Escolha o código correto: vale para o cadastro "
					+ "(vendas futuras) e para os pagamentos das vendas ainda não aceitas.<br>"
					+ "Vendas já aceitas não são alteradas.</html>"), BorderLayout.NORTH);
			conteudo.add(painel, BorderLayout.CENTER);
			// Cancel or closing the form aborts the whole operation; nothing is queued or
			// corrected.
			if (JOptionPane.showConfirmDialog(this, conteudo, "Correção das formas de pagamento",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
				return;
			}
			// Only choices with a numeric code enter correcoes; "Não corrigir" gives an empty
			// Optional and that form is left out. LinkedHashMap keeps the form order for the
			// confirmation text.
			escolhas.forEach((id, cb) -> codigoEscolhido((String) cb.getSelectedItem())
					.ifPresent(codigo -> {
						Long l = correcoes.put(id, codigo);
					}));
		}
		BigDecimal valor = pendencias.stream().map(AuditoriaVenda::getTotal).filter(Objects::nonNull)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
		String porSituacao = pendencias.stream()
				.collect(Collectors.groupingBy(AuditoriaVenda::getSituacao, () -> new EnumMap<>(Situacao.class),
						Collectors.counting()))
				.entrySet().stream()
				.map(e -> "  - " + e.getKey().getDescricao() + ": " + e.getValue())
				.collect(Collectors.joining("\n"));
		// Each correction is printed as the form name, an arrow and the chosen code, for example a
		// form named "PIX" mapped to 14 prints "PIX -> 14".
		String textoCorrecoes = correcoes.isEmpty() ? "nenhuma"
				: correcoes.entrySet().stream()
						.map(c -> nomes.get(c.getKey()) + " -> " + c.getValue())
						.collect(Collectors.joining(", "));
		if (!confirmar("Reprocessar tudo que não foi aceito de " + DIA.format(inicio) + " a "
				+ DIA.format(hoje) + "?\n\n" + pendencias.size() + " venda(s) fora da Scanntech (R$ "
				+ valor.setScale(2, RoundingMode.HALF_UP) + "):\n" + porSituacao
				+ "\n\nCorreção de formas de pagamento: " + textoCorrecoes
				+ "\n\nVendas já aceitas não são reenviadas. Os fechamentos diários desses dias são "
				+ "recalculados pela tabela de vendas e reenviados.")) {
			return;
		}
		// The service receives the corrections, the names and the range; executarReprocessamento
		// reports its result and offers to send at once.
		executarReprocessamento(
				() -> reprocessamentoService.reprocessarTudoNaoAceito(correcoes, nomes, inicio, hoje));
	}

	/** Opções de código Scanntech para a correção das formas de pagamento. */
	private static final String[] CODIGOS_PAGAMENTO = {
			"14 - Pago com QR (PIX)", "9 - Efetivo (dinheiro)", "10 - Crédito", "13 - Débito",
			"12 - Vale (refeição etc.)", "11 - Cheque", "15 - Finalizadora", "Não corrigir (continua indo como 9)" };

	/** Sugere o código pelo nome da forma de pagamento (o usuário confirma/ajusta na caixa). */
	private static String sugestaoCodigo(String nome) {
		// Null becomes "", accents are stripped and the text is upper-cased, so "Crédito" matches
		// "CRED". The first match wins: "Cartão Crédito/Débito" gets 10 because CRED is checked
		// before DEB, and unmatched names get 9.
		String n = StringUtils.upperCase(StringUtils.stripAccents(StringUtils.defaultString(nome)));
		if (n.contains("PIX") || n.contains("QR")) {
			return CODIGOS_PAGAMENTO[0];
		}
		if (n.contains("CRED")) {
			return CODIGOS_PAGAMENTO[2];
		}
		if (n.contains("DEB")) {
			return CODIGOS_PAGAMENTO[3];
		}
		if (n.contains("VALE") || n.contains("REFEI") || n.contains("ALIMENT")) {
			return CODIGOS_PAGAMENTO[4];
		}
		if (n.contains("CHEQUE")) {
			return CODIGOS_PAGAMENTO[5];
		}
		return CODIGOS_PAGAMENTO[1];
	}

	/** Extrai o código numérico da opção escolhida ("14 - Pago com QR" -> 14); vazio se "Não corrigir". */
	private static Optional<Long> codigoEscolhido(String opcao) {
		// Keeps only options whose first character is a digit and parses the text before the first
		// space: "14 - Pago com QR (PIX)" gives 14, and "Não corrigir ..." gives empty.
		return Optional.ofNullable(opcao)
				.filter(o -> Character.isDigit(o.charAt(0)))
				.map(o -> Long.valueOf(o.substring(0, o.indexOf(' '))));
	}

	private void reprocessarSelecionadas() {
		// Selected view rows are mapped to model rows and then to visiveis; rows that are not
		// reprocessable are dropped without notice.
		List<AuditoriaVenda> selecionadas = java.util.Arrays.stream(tbVendas.getSelectedRows())
				.map(tbVendas::convertRowIndexToModel)
				.mapToObj(visiveis::get)
				.filter(AuditoriaVenda::isReprocessavel)
				.collect(Collectors.toList());
		if (selecionadas.isEmpty()) {
			aviso("Selecione vendas FECHADA ou CANCELADA na aba Vendas.");
			return;
		}

		// Counts selected sales the ERP does not mark for Scanntech (isElegivel false).
		long naoMarcadas = selecionadas.stream().filter(v -> !v.isElegivel()).count();
		boolean incluirNaoMarcadas = false;
		if (naoMarcadas > 0) {
			int r = JOptionPane.showConfirmDialog(this,
					naoMarcadas + " venda(s) selecionada(s) não estão marcadas para Scanntech no ERP "
							+ "(scanntech_promocao = false) e hoje não são enviadas.\n"
							+ "Incluí-las no envio mesmo assim?",
					"Vendas não marcadas", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			// Cancel or closing the dialog aborts; Yes includes the unmarked sales and No drops
			// them from the ids below.
			if (r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION) {
				return;
			}
			incluirNaoMarcadas = r == JOptionPane.YES_OPTION;
		}
		// Copied into a final local so the lambdas below can capture it.
		final boolean incluir = incluirNaoMarcadas;
		List<Long> ids = selecionadas.stream()
				.filter(v -> incluir || v.isElegivel())
				.map(AuditoriaVenda::getId)
				.collect(Collectors.toList());
		// Counted over the whole selection, including unmarked sales that answering No has left
		// out of ids.
		long jaAceitas = selecionadas.stream().filter(AuditoriaVenda::isEnviada).count();
		// Reenvio de vendas já aceitas exige aviso explícito.
		String repeticao = jaAceitas > 0
				? "\n\nATENÇÃO: " + jaAceitas + " já foram aceitas pela Scanntech. Reenviá-las é repetição "
						+ "de envio, que a Scanntech audita. Só continue se a Scanntech confirmou que não as tem."
				: "";
		// If dropping unmarked sales leaves nothing, the method returns without any message.
		if (ids.isEmpty() || !confirmar("Voltar " + ids.size() + " venda(s) para a fila de envio e marcar o "
				+ "fechamento diário desses dias?" + repeticao)) {
			return;
		}
		// True whenever any accepted sale was selected; the call is tagged "SELECIONADAS" and
		// carries no range.
		boolean reenviarAceitas = jaAceitas > 0;
		executarReprocessamento(() -> reprocessamentoService.reprocessarVendas(ids, incluir, reenviarAceitas,
				"SELECIONADAS", null, null));
	}

	/**
	 * Volta para a fila só as vendas do período consultado que não foram aceitas; os fechamentos
	 * diários desses dias são recalculados e reenviados.
	 */
	private void reprocessarPendenciasDoPeriodo() {
		if (!periodoConsultado()) {
			return;
		}
		// Reads todas, so the caixa field and the checkbox do not narrow what is reprocessed:
		// every pending sale of the queried range is included.
		List<AuditoriaVenda> pendencias = todas.stream()
				.filter(AuditoriaVenda::isPendenciaReprocessavel)
				.collect(Collectors.toList());
		if (pendencias.isEmpty()) {
			aviso("Nenhuma pendência reprocessável no período consultado.");
			return;
		}
		BigDecimal valor = pendencias.stream().map(AuditoriaVenda::getTotal).filter(Objects::nonNull)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
		Map<Situacao, Long> porSituacao = pendencias.stream()
				.collect(Collectors.groupingBy(AuditoriaVenda::getSituacao, () -> new EnumMap<>(Situacao.class),
						Collectors.counting()));
		String detalhe = porSituacao.entrySet().stream()
				.map(e -> "  - " + e.getKey().getDescricao() + ": " + e.getValue())
				.collect(Collectors.joining("\n"));

		// The password is asked after counting, so an empty period is reported without prompting
		// for it.
		if (!SenhaUtils.isSenhaMasterValida()) {
			aviso("Senha master inválida.");
			return;
		}
		if (!confirmar("Reprocessar as pendências de " + DIA.format(consultadoDe) + " a "
				+ DIA.format(consultadoAte) + "?\n\n" + pendencias.size()
				+ " venda(s) que NÃO estão na Scanntech (R$ " + valor.setScale(2, RoundingMode.HALF_UP) + "):\n"
				+ detalhe + "\n\n" + "Vendas já aceitas não são reenviadas. Os fechamentos diários desses "
				+ "dias serão recalculados pela tabela de vendas e reenviados.")) {
			return;
		}
		List<Long> ids = pendencias.stream().map(AuditoriaVenda::getId).collect(Collectors.toList());
		// false, false: neither unmarked nor already accepted sales are resent; the call records
		// the mode and the queried range.
		executarReprocessamento(() -> reprocessamentoService.reprocessarVendas(ids, false, false,
				"PERIODO_PENDENCIAS", consultadoDe, consultadoAte));
	}

	/** Recalcula pela tabela de vendas e reenvia os fechamentos diários do período, sem encostar nas vendas. */
	private void reenviarFechamentos() {
		if (!periodoConsultado()) {
			return;
		}
		if (!SenhaUtils.isSenhaMasterValida()) {
			aviso("Senha master inválida.");
			return;
		}
		// O fechamento de hoje é enviado amanhã: o período vai no máximo até ontem.
		LocalDate ontem = LocalDate.now().minusDays(1);
		// A range reaching today is cut to yesterday; if the query covered only today, ate ends up
		// before consultadoDe and the method stops with a warning.
		LocalDate ate = consultadoAte.isAfter(ontem) ? ontem : consultadoAte;
		if (ate.isBefore(consultadoDe)) {
			aviso("O fechamento de hoje é enviado automaticamente amanhã.");
			return;
		}
		if (!confirmar("Recalcular pela tabela de vendas e reenviar os fechamentos diários de "
				+ DIA.format(consultadoDe) + " a " + DIA.format(ate) + "?\n\nNenhuma venda é reenviada. "
				+ "Use para corrigir fechamentos enviados pela versão antiga do integrador,\n"
				+ "que calculava o fechamento só com as vendas já transmitidas.")) {
			return;
		}
		// Copies the start so the background call gets the value confirmed here, alongside the
		// local ate.
		LocalDate de = consultadoDe;
		executarReprocessamento(() -> reprocessamentoService.reenviarFechamentos(de, ate));
	}

	/** Último recurso: reenvia TUDO do período, inclusive o já aceito (a Scanntech audita). */
	private void reenviarPeriodoCompleto() {
		if (!periodoConsultado()) {
			return;
		}
		if (!SenhaUtils.isSenhaMasterValida()) {
			aviso("Senha master inválida.");
			return;
		}
		if (!confirmar("REENVIAR TUDO de " + DIA.format(consultadoDe) + " a " + DIA.format(consultadoAte) + "?"
				+ "\n\nTodas as vendas e fechamentos do período serão enviados de novo, inclusive os já aceitos.\n"
				+ "A Scanntech audita repetições de envio: use apenas quando a própria Scanntech pedir.\n"
				+ "Para recuperar o que não chegou, use \"Reprocessar pendências do período\".")) {
			return;
		}
		// The whole queried range is passed unchanged, today included, unlike reenviarFechamentos.
		executarReprocessamento(() -> reprocessamentoService.reprocessarPeriodo(consultadoDe, consultadoAte));
	}

	/**
	 * Runs the given call on the worker and shows its counts and observation on the UI thread. Yes
	 * sends at once, and enviarAgora re-queries afterwards; No re-queries directly. consultar
	 * reads the date fields again, so edits made since the last query change the refreshed range.
	 */
	private void executarReprocessamento(Callable<ScanntechReprocessamento> reprocessamento) {
		executar("Reprocessando...", () -> {
			ScanntechReprocessamento r = reprocessamento.call();
			return () -> {
				int enviar = JOptionPane.showConfirmDialog(this,
						r.getQtdVendas() + " venda(s) voltaram para a fila e " + r.getQtdFechamentos()
								+ " fechamento(s) diário(s) foram marcados.\n"
								+ (r.getObservacao() != null ? r.getObservacao() + "\n" : "")
								+ "A tarefa automática envia na próxima execução. Enviar agora?",
						"Reprocessamento registrado", JOptionPane.YES_NO_OPTION);
				if (enviar == JOptionPane.YES_OPTION) {
					enviarAgora();
				} else {
					consultar();
				}
			};
		});
	}

	private void enviarAgora() {
		executar("Enviando à Scanntech (acompanhe o log da tela principal)...", () -> {
			// Runs the ticket task's consultar synchronously on the worker thread, so the buttons
			// stay disabled until the send finishes.
			MotorApplication.getBean(ScannTechTicketTask.class).consultar();
			return () -> {
				lbStatus.setText("Envio concluído em " + DIA_HORA.format(LocalDateTime.now())
						+ ". Atualizando...");
				// Re-queries only if a query has completed before; otherwise there is no range to
				// refresh.
				if (consultadoDe != null) {
					consultar();
				}
			};
		});
	}

	// ---------------------------------------------------------------- relatórios PDF

	/**
	 * Conciliação ERP x Scanntech do período consultado. "Todos os cupons" serve de comprovação
	 * completa; "Somente cupons não aceitos" lista só o que falta.
	 */
	private void relatorioPeriodo() {
		if (!periodoConsultado()) {
			return;
		}
		Object[] opcoes = { "Todos os cupons (comprovação completa)", "Somente cupons não aceitos",
				"Cancelar" };
		// showOptionDialog returns the index of the chosen option: 0 and 1 equal YES_OPTION and
		// NO_OPTION, while 2 ("Cancelar") and -1 (dialog closed) end the method.
		int escolha = JOptionPane.showOptionDialog(this,
				"O relatório traz o resumo, o gráfico diário e os fechamentos ERP x Scanntech.\n"
				+ "Quais cupons listar?",
				"Relatório de conciliação", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				opcoes, opcoes[0]);
		if (escolha != JOptionPane.YES_OPTION && escolha != JOptionPane.NO_OPTION) {
			return;
		}
		// The service suggests the file name; the user may change it, and null means the save
		// dialog was cancelled.
		File destino = escolherPdf(relatorioService.arquivoPeriodo(consultadoDe, consultadoAte));
		if (destino == null) {
			return;
		}
		LocalDate de = consultadoDe;
		LocalDate ate = consultadoAte;
		executar("Gerando relatório PDF...", () -> {
			// true (first option) lists every coupon; false lists only those not accepted.
			File pdf = relatorioService.gerarConciliacao(de, ate, escolha == JOptionPane.YES_OPTION, destino);
			return () -> abrirPdf(pdf);
		});
	}

	/** Comprovante de uma venda: JSON(s) enviado(s), respostas da Scanntech e o histórico das tentativas. */
	private void comprovanteVenda() {
		int linha = tbVendas.getSelectedRow();
		if (linha < 0) {
			aviso("Selecione uma venda na aba Vendas.");
			return;
		}
		AuditoriaVenda v = visiveis.get(tbVendas.convertRowIndexToModel(linha));
		// A number missing from the database has nothing to prove, so no file dialog is opened.
		if (v.getSituacao() == Situacao.INEXISTENTE) {
			aviso("Numeração " + v.getId() + " não existe no banco: não há o que comprovar.");
			return;
		}
		File destino = escolherPdf(relatorioService.arquivoVenda(v.getId()));
		if (destino == null) {
			return;
		}
		executar("Gerando comprovante PDF da venda " + v.getId() + "...", () -> {
			File pdf = relatorioService.gerarComprovanteVenda(v, destino);
			return () -> abrirPdf(pdf);
		});
	}

	/** Pede onde salvar o PDF, partindo do arquivo sugerido; null se cancelado. */
	private File escolherPdf(File sugestao) {
		// The chooser opens in the suggested file's folder with its name preselected; sugestao
		// must not be null.
		JFileChooser escolha = new JFileChooser(sugestao.getParentFile());
		escolha.setSelectedFile(sugestao);
		return escolha.showSaveDialog(this) == JFileChooser.APPROVE_OPTION ? escolha.getSelectedFile() : null;
	}

	private void abrirPdf(File pdf) {
		// The status is set first, so the path stays visible even when the desktop cannot open
		// files or opening fails; a failure is only logged.
		lbStatus.setText("PDF gerado: " + pdf.getAbsolutePath());
		try {
			if (Desktop.isDesktopSupported()) {
				Desktop.getDesktop().open(pdf);
			}
		} catch (Exception e) {
			log.warn("PDF gerado, mas não foi possível abri-lo automaticamente: {}", pdf.getAbsolutePath(), e);
		}
	}

	// ---------------------------------------------------------------- exportação

	/** CSV com a lista exibida (respeita os filtros). */
	private void exportarCsv() {
		// A non-empty visiveis means a query has completed, so consultadoDe and consultadoAte are
		// set for the file name below.
		if (visiveis.isEmpty()) {
			aviso("Nada para exportar. Faça uma consulta primeiro.");
			return;
		}
		JFileChooser escolha = new JFileChooser();
		escolha.setSelectedFile(new java.io.File("auditoria_scanntech_"
				+ DateTimeFormatter.ofPattern("yyyyMMdd").format(consultadoDe) + "_"
				+ DateTimeFormatter.ofPattern("yyyyMMdd").format(consultadoAte) + ".csv"));
		if (escolha.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		java.io.File arquivo = escolha.getSelectedFile();
		// try-with-resources closes the writer even on failure; any exception is logged and shown
		// to the user.
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(Files.newOutputStream(arquivo.toPath()),
				StandardCharsets.UTF_8))) {
			// BOM para o Excel reconhecer UTF-8.
			out.print('\ufeff');
			// Header columns follow the same order as the values written for each row.
			out.println("numero;caixa;data_hora;estado;total;situacao;motivo;tentativas;ultimo_envio;http");
			// Null values become empty cells and ';' inside a value becomes ',', so no value
			// splits a column; totals use a decimal comma, so 1234.5 becomes "1234,50". Attempts
			// are written even when zero, unlike in the table.
			visiveis.forEach(v -> out.println(java.util.Arrays.asList(
					v.getId(),
					v.getCaixa(),
					formatar(v.getDataVenda()),
					v.getEstado(),
					v.getTotal() != null ? v.getTotal().setScale(2, RoundingMode.HALF_UP).toString()
							.replace('.', ',') : null,
					v.getSituacao().getDescricao(),
					v.getMotivo(),
					v.getTentativas(),
					formatar(v.getUltimoEnvio()),
					v.getUltimoStatusHttp()).stream()
					.map(c -> c == null ? "" : String.valueOf(c).replace(';', ','))
					.collect(Collectors.joining(";"))));
			lbStatus.setText("Exportado: " + arquivo.getAbsolutePath());
		} catch (Exception e) {
			log.error("Erro ao exportar CSV da auditoria", e);
			aviso("Erro ao exportar: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- utilitários de UI

	/** Roda o trabalho em segundo plano travando os botões; {@code done} volta na thread da UI. */
	private void executar(String mensagem, Callable<Runnable> tarefa) {
		// Disables every registered button before starting, so no second action can start while
		// this one runs.
		acoes.forEach(b -> b.setEnabled(false));
		lbStatus.setText(mensagem);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// doInBackground returns the UI update as a Runnable; done runs it on the UI thread.
		new SwingWorker<Runnable, Void>() {
			@Override
			protected Runnable doInBackground() throws Exception {
				return tarefa.call();
			}

			@Override
			protected void done() {
				// Buttons are re-enabled before the result runs, so that result may start another
				// executar (executarReprocessamento calls consultar), which disables them again.
				setCursor(Cursor.getDefaultCursor());
				acoes.forEach(b -> b.setEnabled(true));
				try {
					get().run();
				} catch (Exception e) {
					// get() wraps a task failure in ExecutionException, so its cause is reported;
					// an exception thrown by run() itself may have no cause and is reported as it
					// is.
					Throwable causa = e.getCause() != null ? e.getCause() : e;
					log.error("Erro na auditoria Scanntech", causa);
					lbStatus.setText("Erro: " + causa.getMessage());
					aviso("Erro: " + causa.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * Returns {de, ate}, or empty after showing a message; the start may be moved forward to the
	 * integration start, and the field is updated to match.
	 */
	private Optional<LocalDate[]> periodo() {
		try {
			LocalDate de = LocalDate.parse(txtDe.getText().trim(), DIA);
			LocalDate ate = LocalDate.parse(txtAte.getText().trim(), DIA);
			// A range such as the 10th to the 5th is refused.
			if (ate.isBefore(de)) {
				aviso("A data final é anterior à inicial.");
				return Optional.empty();
			}
			LocalDate inicioIntegracao = dataUtils.data();
			// A start before the integration start is replaced by it; if the end is also before
			// that date, the result is empty after the warning.
			if (de.isBefore(inicioIntegracao)) {
				aviso("A integração começa em " + DIA.format(inicioIntegracao)
						+ " (configuração \"data início\"): vendas anteriores não são enviadas. "
						+ "O período foi ajustado.");
				de = inicioIntegracao;
				txtDe.setText(DIA.format(de));
				if (ate.isBefore(de)) {
					return Optional.empty();
				}
			}
			return Optional.of(new LocalDate[] { de, ate });
		} catch (Exception e) {
			// Any failure in the block, a parse error included, shows this format message and
			// gives an empty result.
			aviso("Informe as datas no formato dd/mm/aaaa.");
			return Optional.empty();
		}
	}

	private boolean periodoConsultado() {
		if (consultadoDe == null) {
			aviso("Consulte o período antes de reprocessar.");
			return false;
		}
		return true;
	}

	/**
	 * Registers the button in acoes so executar can disable it during background work.
	 */
	private JButton botao(String texto, java.util.function.Consumer<ActionEvent> acao) {
		JButton b = new JButton(texto);
		b.addActionListener(acao::accept);
		acoes.add(b);
		return b;
	}

	/** Tooltip com a descrição do botão. */
	private static JButton dica(JButton botao, String texto) {
		botao.setToolTipText(texto);
		return botao;
	}

	/**
	 * Only Yes returns true; No or closing the dialog counts as a refusal.
	 */
	private boolean confirmar(String mensagem) {
		return JOptionPane.showConfirmDialog(this, mensagem, "Confirmar",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
	}

	private void aviso(String mensagem) {
		JOptionPane.showMessageDialog(this, mensagem);
	}

	/**
	 * Null timestamps become empty text; the table, the CSV and the history text all use this.
	 */
	private static String formatar(LocalDateTime data) {
		return data != null ? DIA_HORA.format(data) : "";
	}

	/** Tabela somente leitura. */
	private static DefaultTableModel modelo(String... colunas) {
		// Every cell refuses editing, so a double click never opens an editor.
		return new DefaultTableModel(colunas, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
	}

	/**
	 * Only as many widths as the table has columns are applied; extra values are ignored and
	 * missing ones leave the default width.
	 */
	private static void larguras(JTable tabela, int... larguras) {
		IntStream.range(0, Math.min(larguras.length, tabela.getColumnCount()))
				.forEach(i -> tabela.getColumnModel().getColumn(i).setPreferredWidth(larguras[i]));
		tabela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}

	/** Pinta a linha da auditoria pela situação: verde/amarelo/vermelho/cinza. */
	private class SituacaoRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Selected rows keep the selection colour from super; unselected rows must get their
			// colour on every call because the same component is reused for every cell.
			if (!isSelected) {
				c.setBackground(cor(visiveis.get(table.convertRowIndexToModel(row)).getSituacao()));
			}
			return c;
		}

		/**
		 * The grey default covers INEXISTENTE and any situation not listed above.
		 */
		private Color cor(Situacao s) {
			switch (s) {
			case ENVIADA:
				return new Color(232, 245, 233);
			case REJEITADA:
			case TRAVADA:
			case CANCELAMENTO_PENDENTE:
				return new Color(255, 225, 225);
			case ERRO_TEMPORARIO:
			case NA_FILA:
				return new Color(255, 243, 205);
			default:
				return new Color(238, 238, 238);
			}
		}
	}

	/** Pinta a aba de fechamentos: verde se enviado sem diferença, amarelo sem registro local, vermelho nos demais. */
	private class FechamentoRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (!isSelected) {
				Object diferenca = table.getModel().getValueAt(table.convertRowIndexToModel(row), 8);
				Object situacao = table.getModel().getValueAt(table.convertRowIndexToModel(row), 5);
				boolean ok = "ENVIADO".equals(situacao)
						&& diferenca instanceof BigDecimal && ((BigDecimal) diferenca).signum() == 0;
				boolean semRegistro = "SEM REGISTRO LOCAL".equals(situacao);
				c.setBackground(ok ? new Color(232, 245, 233)
						: semRegistro ? new Color(255, 243, 205) : new Color(255, 225, 225));
			}
			return c;
		}
	}
}
