/*
 * Builds the main settings and monitoring dialog for the sales sync service, with tabs for
 * configuration, scheduler status with manual actions, and send history. The constructor fetches
 * the services from the application context once, and every handler shares them. The configuration
 * tab reads and writes fields of a shared ConfigApp object in place. A 15-second timer mirrors the
 * scheduler getters into the status labels. Manual actions all go through executarEmDialogo, which
 * runs the work on a SwingWorker behind a modal wait dialog and then refreshes status and history.
 * The history tab loads records in the background and keeps historicoLinhas aligned row by row
 * with the table model, so detail dialogs open the matching record.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.MainApplication;
import com.galrinia.motor.componente.message.PopMessage;
import com.galrinia.motor.componente.panelborda.EPanelShadow;
import com.galrinia.motor.componente.panelborda.PanelRound;
import com.galrinia.motor.integracao.MoedaClipClient;
import com.galrinia.motor.integracao.dto.PingResponse;
import com.galrinia.motor.integracao.task.EnvioAgendadorTask;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.local.EnvioHistorico;
import com.galrinia.motor.service.ConfigAppService;
import com.galrinia.motor.service.EnvioVendasService;
import com.galrinia.motor.service.local.EnvioHistoricoService;
import com.galrinia.motor.service.local.EnvioRegistroService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Undecorated modal dialog whose close only hides it, so the same instance and its state survive
 * between openings.
 */
public class ViewPrincipal extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(ViewPrincipal.class);

    /**
     * Single shared instance, created lazily by getIntance and never cleared, so hiding and
     * reopening reuses the same components and timer.
     */
    private static ViewPrincipal view;
    /**
     * Image generated at runtime and used as the dialog's window icon.
     */
    private final Image icone = TelaTry.gerarIconeMoeda();

    /**
     * Shared configuration object: the form copies values into it, configAppService persists it,
     * and carregarConfiguracao reads it back.
     */
    private final ConfigApp configApp;
    private final ConfigAppService configAppService;
    private final EnvioVendasService envioVendasService;
    private final EnvioAgendadorTask agendador;
    private final EnvioHistoricoService historicoService;
    private final EnvioRegistroService registroService;
    private final MoedaClipClient moedaClipClient;

    // ---- Aba Configuracao
    private JTextField txtApiUrl;
    private JPasswordField txtApiToken;
    private JTextField txtNomeFantasia;
    private JTextField txtDias;
    private JTextField txtIntervalo;
    private JTextField txtMaxLote;
    private JCheckBox chkEnvioAutomatico;
    private JLabel lblBancoResumo;

    // ---- Aba Status
    private JLabel lblStatusAgendador;
    private JLabel lblProximoCiclo;
    private JLabel lblUltimoSucesso;
    private JLabel lblFalhas;
    private JLabel lblResumoJanela;
    /**
     * Repeating Swing timer started in the constructor; nothing in this class stops it, so it
     * keeps refreshing the labels while the dialog is hidden.
     */
    private Timer timerStatus;

    // ---- Aba Historico
    private DefaultTableModel modeloHistorico;
    private JLabel lblResumoHistorico;
    /** Linhas atuais da tabela de historico (mesma ordem do modeloHistorico). */
    private List<EnvioHistorico> historicoLinhas = new ArrayList<>();
    /** Combos de filtro: tipo + status. */
    private JComboBox<String> cbTipoHistorico;
    private JComboBox<String> cbStatusHistorico;
    /** Quantidade de dias do filtro rapido atualmente selecionado. */
    private int filtroDiasHistorico = 30;

    private JButton btGravar;
    private JButton btFechar;

    /**
     * Order matters: initComponents must create the text fields before carregarConfiguracao fills
     * them, and the status labels before iniciarTimerStatus writes to them.
     */
    public ViewPrincipal() {
        this.configApp = MainApplication.getBean(ConfigApp.class);
        this.configAppService = MainApplication.getBean(ConfigAppService.class);
        this.envioVendasService = MainApplication.getBean(EnvioVendasService.class);
        this.agendador = MainApplication.getBean(EnvioAgendadorTask.class);
        this.historicoService = MainApplication.getBean(EnvioHistoricoService.class);
        this.registroService = MainApplication.getBean(EnvioRegistroService.class);
        this.moedaClipClient = MainApplication.getBean(MoedaClipClient.class);

        initComponents();
        // A fully transparent background on the undecorated window lets the rounded corners and
        // shadow of the content panel show instead of a rectangular frame.
        setBackground(new Color(0, 0, 0, 0));
        setIconImage(icone);
        // Being modal, setVisible(true) blocks the caller until the dialog is hidden again.
        setModal(true);
        carregarConfiguracao();
        iniciarTimerStatus();
    }

    /**
     * Lazily creates the one instance on first call and returns the same object afterwards.
     */
    public static ViewPrincipal getIntance() {
        if (view == null) {
            view = new ViewPrincipal();
        }
        return view;
    }

    // =====================================================================
    // MONTAGEM DA TELA
    // =====================================================================
    private void initComponents() {
        // These two calls must run before the dialog becomes displayable, because setUndecorated
        // throws once it is; the constructor calls this before anything shows the window.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        setUndecorated(true);

        EPanelShadow panelCentro = new EPanelShadow();
        panelCentro.setLayout(new BorderLayout());

        // ----- Barra de titulo
        PanelRound titulo = new PanelRound();
        titulo.setBackground(new Color(255, 200, 40));
        titulo.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        titulo.setPreferredSize(new Dimension(180, 42));
        titulo.setRoundTopLeft(20);
        titulo.setRoundTopRight(20);
        titulo.setLayout(new BorderLayout());
        JLabel lblTitulo = new JLabel("Moeda Clip Motor - Sincronizador de Vendas [ 1.0.0 - 02/09/2026 ]", SwingConstants.CENTER);
        lblTitulo.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 17));
        titulo.add(lblTitulo, BorderLayout.CENTER);
        panelCentro.add(titulo, BorderLayout.NORTH);

        // ----- Conteudo (abas)
        JPanel panelCentral = new JPanel(new BorderLayout(8, 8));
        panelCentral.setBackground(new Color(241, 242, 246));
        panelCentral.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JTabbedPane abas = new JTabbedPane();
        abas.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 13));
        abas.addTab("Configuração", criarPanelConfiguracao());
        abas.addTab("Status e Ações", criarPanelStatus());
        abas.addTab("Histórico de Envios", criarPanelHistorico());
        panelCentral.add(abas, BorderLayout.CENTER);
        panelCentro.add(panelCentral, BorderLayout.CENTER);

        // ----- Rodape com botoes
        PanelRound rodape = new PanelRound();
        rodape.setBackground(new Color(241, 242, 246));
        rodape.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        rodape.setPreferredSize(new Dimension(50, 52));
        rodape.setRoundBottomLeft(20);
        rodape.setRoundBottomRight(20);
        rodape.setLayout(new BorderLayout());
        btGravar = new JButton("Gravar");
        btGravar.setIcon(icone("/img/icons8_save_close_24px.png"));
        // Gravar persists the whole form; the Testar API button does not.
        btGravar.addActionListener(evt -> salvarConfiguracao());
        rodape.add(btGravar, BorderLayout.WEST);
        btFechar = new JButton("Minimizar para bandeja");
        btFechar.setIcon(icone("/img/icons8_close_24px.png"));
        // Only hides the dialog; the instance, its fields and its status timer stay alive for the
        // next getIntance call.
        btFechar.addActionListener(evt -> setVisible(false));
        rodape.add(btFechar, BorderLayout.EAST);
        panelCentro.add(rodape, BorderLayout.SOUTH);

        getContentPane().add(panelCentro, BorderLayout.CENTER);

        PopMessage.build("Gravar configurações da API e parâmetros", PopMessage.INFO, btGravar, true);
        PopMessage.build("Esconder a janela (o serviço continua na bandeja)", PopMessage.PERIGO, btFechar, true);

        // The size is capped by the usable screen area and then centred. For example, with a
        // 1366x728 work area the dialog is 1150x720 at offset (108, 4) from the area's origin.
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int w = Math.min(1150, bounds.width);
        int h = Math.min(720, bounds.height);
        setSize(w, h);
        setLocation(bounds.x + (bounds.width - w) / 2, bounds.y + (bounds.height - h) / 2);
    }

    // =====================================================================
    // ABA 1 - CONFIGURACAO
    // =====================================================================
    private JPanel criarPanelConfiguracao() {
        // Absolute positioning: every helper below places its component with setBounds using the
        // given x, y and width.
        JPanel p = new JPanel(null);
        p.setBackground(Color.WHITE);

        // ---- Bloco API
        secao(p, "API MOEDA CLIP", 20, 15);
        addLabel(p, "URL da API", 30, 48, 460);
        txtApiUrl = campo(p, 30, 68, 460);
        // btn only builds the button, so each caller must add it to the panel itself.
        JButton btnPing = btn("Testar API", new Color(52, 152, 219), 520, 65, 150, 32);
        btnPing.addActionListener(e -> testarApi());
        p.add(btnPing);

        addLabel(p, "Token da empresa (mclip_...)", 30, 112, 460);
        txtApiToken = new JPasswordField();
        txtApiToken.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        txtApiToken.setEchoChar('•');
        txtApiToken.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
                BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        txtApiToken.setBounds(30, 132, 460, 28);
        p.add(txtApiToken);
        JCheckBox chkMostrarToken = new JCheckBox("Mostrar");
        chkMostrarToken.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        chkMostrarToken.setBackground(Color.WHITE);
        chkMostrarToken.setBounds(520, 132, 100, 24);
        // An echo char of 0 shows the token as plain text; unchecking the box restores the bullet
        // mask.
        chkMostrarToken.addActionListener(e -> txtApiToken.setEchoChar(chkMostrarToken.isSelected() ? (char) 0 : '•'));
        p.add(chkMostrarToken);

        addLabel(p, "Nome fantasia (identificação local)", 30, 176, 460);
        txtNomeFantasia = campo(p, 30, 196, 300);

        // ---- Bloco parametros de varredura
        secao(p, "PARÂMETROS DE VARREDURA", 20, 252);

        addLabel(p, "Buscar últimos (dias)", 30, 285, 170);
        txtDias = campo(p, 30, 305, 150);

        addLabel(p, "Intervalo varredura (min)", 240, 285, 180);
        txtIntervalo = campo(p, 240, 305, 150);

        addLabel(p, "Máx. por lote (até 500)", 450, 285, 180);
        txtMaxLote = campo(p, 450, 305, 150);

        chkEnvioAutomatico = new JCheckBox("Enviar automaticamente (varredura agendada)");
        chkEnvioAutomatico.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 13));
        chkEnvioAutomatico.setBackground(Color.WHITE);
        chkEnvioAutomatico.setBounds(30, 348, 420, 24);
        p.add(chkEnvioAutomatico);

        // ---- Bloco banco de dados (resumo + atalho)
        secao(p, "BANCO DE DADOS DE ORIGEM", 20, 400);
        lblBancoResumo = new JLabel();
        lblBancoResumo.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        lblBancoResumo.setBounds(30, 428, 800, 22);
        p.add(lblBancoResumo);
        JButton btnBanco = btn("Configurar banco de dados...", new Color(90, 90, 90), 30, 458, 250, 32);
        // A new database settings dialog is built on each click; lblBancoResumo shows the new
        // values only after carregarConfiguracao runs again, for example after Gravar.
        btnBanco.addActionListener(e -> {
            ViewConfigDB dlg = new ViewConfigDB();
            dlg.setVisible(true);
        });
        p.add(btnBanco);

        JLabel lblDica = new JLabel("<html><i>Ex.: cliente antigo com 5 anos de vendas? Configure 90 dias para enviar apenas "
                + "os últimos 90 dias, ou use \"Reenviar período\" na aba Status para uma carga maior.</i></html>");
        lblDica.setFont(new Font("Segoe UI", Font.ITALIC, 12));
        lblDica.setForeground(new Color(120, 120, 120));
        lblDica.setBounds(30, 502, 800, 36);
        p.add(lblDica);
        return p;
    }

    // =====================================================================
    // ABA 2 - STATUS E ACOES
    // =====================================================================
    private JPanel criarPanelStatus() {
        JPanel p = new JPanel(null);
        p.setBackground(Color.WHITE);

        secao(p, "STATUS DO SINCRONIZADOR", 20, 15);
        // Each status label starts as "..." until atualizarStatus fills it, first in the
        // constructor and then on each timer tick.
        lblStatusAgendador = status(p, 30, 50);
        lblProximoCiclo = status(p, 30, 78);
        lblUltimoSucesso = status(p, 30, 106);
        lblFalhas = status(p, 30, 134);
        lblResumoJanela = status(p, 30, 162);
        JButton btnAtualizar = btn("Atualizar", new Color(52, 152, 219), 30, 205, 140, 32);
        // Only this button passes true, which is the one path that also queries the source
        // database for the window counts shown in lblResumoJanela.
        btnAtualizar.addActionListener(e -> atualizarStatus(true));
        p.add(btnAtualizar);

        secao(p, "AÇÕES MANUAIS", 20, 265);
        JButton btnEnviarAgora = btn("Enviar pendentes agora", new Color(39, 174, 96), 30, 300, 220, 36);
        btnEnviarAgora.addActionListener(e -> enviarAgora());
        p.add(btnEnviarAgora);

        JButton btnReenviarPeriodo = btn("Reenviar período...", new Color(230, 126, 34), 270, 300, 200, 36);
        btnReenviarPeriodo.addActionListener(e -> reenviarPeriodo());
        p.add(btnReenviarPeriodo);

        JButton btnReenviarUltimas = btn("Reenviar últimas 5 vendas (teste)", new Color(142, 68, 173), 490, 300, 260, 36);
        btnReenviarUltimas.addActionListener(e -> reenviarUltimas());
        p.add(btnReenviarUltimas);

        JLabel lblDica = new JLabel("<html><i>O reenvio é seguro: o Moeda Clip atualiza a venda pelo código (não duplica). "
                + "Sem internet ou com a API fora, o motor espera 10, 20, 30, 60, 120 e até 240 minutos entre tentativas.</i></html>");
        lblDica.setFont(new Font("Segoe UI", Font.ITALIC, 12));
        lblDica.setForeground(new Color(120, 120, 120));
        lblDica.setBounds(30, 350, 820, 36);
        p.add(lblDica);
        return p;
    }

    // =====================================================================
    // ABA 3 - HISTORICO
    // =====================================================================
    private JPanel criarPanelHistorico() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBackground(Color.WHITE);

        // ---- Faixa fixa de filtros (sempre visivel)
        JPanel pFiltros = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 6));
        pFiltros.setBackground(new Color(245, 245, 245));
        pFiltros.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        JLabel lblFiltro = new JLabel("Exibir últimos:");
        lblFiltro.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pFiltros.add(lblFiltro);
        // Each quick filter changes only the day range; the type and status selections are read
        // again from the combos by carregarHistorico.
        pFiltros.add(btnFiltro("7 dias", () -> carregarHistorico(7)));
        pFiltros.add(btnFiltro("30 dias", () -> carregarHistorico(30)));
        pFiltros.add(btnFiltro("90 dias", () -> carregarHistorico(90)));
        pFiltros.add(new JLabel("Tipo:"));
        cbTipoHistorico = new JComboBox<>(new String[]{"Todos"});
        cbTipoHistorico.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        // Changing the type keeps the current day range.
        cbTipoHistorico.addActionListener(e -> carregarHistorico(filtroDiasHistorico));
        pFiltros.add(cbTipoHistorico);
        pFiltros.add(new JLabel("Status:"));
        // The item order is significant: carregarHistorico maps index 1 to success only and index
        // 2 to errors only.
        cbStatusHistorico = new JComboBox<>(new String[]{"Todos", "Sucesso", "Erro"});
        cbStatusHistorico.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        cbStatusHistorico.addActionListener(e -> carregarHistorico(filtroDiasHistorico));
        pFiltros.add(cbStatusHistorico);
        lblResumoHistorico = new JLabel();
        lblResumoHistorico.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblResumoHistorico.setForeground(new Color(80, 80, 80));
        pFiltros.add(new JLabel("    "));
        pFiltros.add(lblResumoHistorico);
        p.add(pFiltros, BorderLayout.NORTH);

        // ---- Tabela
        String[] cols = {"Data", "Hora", "Tipo", "Ref", "Vendas", "Status", "Erro"};
        // Cells are read-only, so a double click opens the detail dialog instead of starting a
        // cell edit.
        modeloHistorico = new DefaultTableModel(cols, 0) {
            @Override
            public boolean isCellEditable(int r, int c) {
                return false;
            }
        };
        JTable tabela = new JTable(modeloHistorico);
        tabela.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        tabela.getTableHeader().setFont(new Font("Segoe UI Semibold", Font.PLAIN, 12));
        tabela.setRowHeight(22);
        // With auto-resize off, the preferred widths below are kept and the scroll pane scrolls
        // horizontally when the columns are wider than the view.
        tabela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        int[] larguras = {80, 60, 140, 60, 60, 70, 420};
        // The loop stops at the shorter of the width array and the column count, so changing
        // either one cannot index past the end.
        for (int i = 0; i < larguras.length && i < tabela.getColumnCount(); i++) {
            tabela.getColumnModel().getColumn(i).setPreferredWidth(larguras[i]);
        }
        // Duplo clique em uma linha abre o detalhe do envio.
        tabela.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int linha = tabela.rowAtPoint(e.getPoint());
                    // rowAtPoint returns -1 when the click lands below the last row; the upper
                    // bound keeps the index inside the current list.
                    if (linha >= 0 && linha < historicoLinhas.size()) {
                        new ViewDetalheEnvio(ViewPrincipal.this, historicoLinhas.get(linha)).setVisible(true);
                    }
                }
            }
        });

        // ---- Botao explicito acima da tabela
        JButton btnVerDetalhe = new JButton("Visualizar envio");
        btnVerDetalhe.setFont(new Font("Segoe UI", Font.BOLD, 12));
        btnVerDetalhe.setBackground(new Color(39, 174, 96));
        btnVerDetalhe.setForeground(Color.WHITE);
        btnVerDetalhe.setFocusPainted(false);
        btnVerDetalhe.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnVerDetalhe.addActionListener(e -> {
            // getSelectedRow is -1 when nothing is selected, which triggers the prompt below.
            int linha = tabela.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(ViewPrincipal.this, "Selecione uma linha do histórico primeiro.",
                        "Visualizar envio", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (linha < historicoLinhas.size()) {
                new ViewDetalheEnvio(ViewPrincipal.this, historicoLinhas.get(linha)).setVisible(true);
            }
        });
        JLabel lblDica = new JLabel("  ou dê um duplo clique na linha para ver o JSON enviado e o retorno da API");
        lblDica.setFont(new Font("Segoe UI", Font.ITALIC, 11));
        lblDica.setForeground(new Color(120, 120, 120));
        JPanel pAcoes = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        pAcoes.setBackground(Color.WHITE);
        pAcoes.add(btnVerDetalhe);
        pAcoes.add(lblDica);

        JPanel pCentro = new JPanel(new BorderLayout());
        pCentro.add(pAcoes, BorderLayout.NORTH);
        pCentro.add(new JScrollPane(tabela), BorderLayout.CENTER);
        p.add(pCentro, BorderLayout.CENTER);

        // The first load is deferred to a later event so it runs after the dialog has finished
        // building, when all history components exist.
        SwingUtilities.invokeLater(() -> carregarHistorico(30));
        return p;
    }

    // =====================================================================
    // CONFIGURACAO - CARGA / GRAVACAO
    // =====================================================================
    private void carregarConfiguracao() {
        // With no config bean the fields are left empty.
        if (configApp == null) {
            return;
        }
        txtApiUrl.setText(configApp.getApiUrl());
        txtApiToken.setText(configApp.getApiToken());
        txtNomeFantasia.setText(configApp.getNomeFantasia());
        // Missing numeric settings are shown as their defaults (3 days, 5 minutes, 100 per batch),
        // the same fallbacks inteiro uses when saving.
        txtDias.setText(String.valueOf(configApp.getDiasBuscarRegistros() != null ? configApp.getDiasBuscarRegistros() : 3));
        txtIntervalo.setText(String.valueOf(configApp.getIntervaloVarreduraMin() != null ? configApp.getIntervaloVarreduraMin() : 5));
        txtMaxLote.setText(String.valueOf(configApp.getMaxVendasPorLote() != null ? configApp.getMaxVendasPorLote() : 100));
        // Automatic sending shows as enabled unless the stored value is "nao" in any case, so a
        // null or unknown value also checks the box.
        chkEnvioAutomatico.setSelected(!"nao".equalsIgnoreCase(configApp.getAtivarEnvioAutomatico()));
        // The source system and JDBC URL are concatenated as they are, so a missing value appears
        // as the text "null"; only the user name falls back to blank.
        lblBancoResumo.setText("Sistema: " + configApp.getSistemaOrigem()
                + "   |   Conexão: " + configApp.getJdbcUrl()
                + "   |   Usuário: " + (configApp.getDbUsuario() != null ? configApp.getDbUsuario() : ""));
    }

    /**
     * Copies the trimmed text fields into the shared config and clamps each number into its range.
     * It saves through configAppService and reloads the form so the user sees the normalized
     * values. Any exception is logged and shown in a message box.
     */
    private void salvarConfiguracao() {
        try {
            configApp.setApiUrl(txtApiUrl.getText().trim());
            configApp.setApiToken(new String(txtApiToken.getPassword()).trim());
            configApp.setNomeFantasia(txtNomeFantasia.getText().trim());
            // Ranges are 1 to 3650 days, 1 to 1440 minutes and 1 to 500 per batch. For example,
            // typing 600 in the batch field saves 500, and typing abc saves the default 100.
            configApp.setDiasBuscarRegistros(inteiro(txtDias.getText(), 3, 1, 3650));
            configApp.setIntervaloVarreduraMin(inteiro(txtIntervalo.getText(), 5, 1, 1440));
            configApp.setMaxVendasPorLote(inteiro(txtMaxLote.getText(), 100, 1, 500));
            configApp.setAtivarEnvioAutomatico(chkEnvioAutomatico.isSelected() ? "sim" : "nao");
            configAppService.salvar(configApp);
            // Reloading after saving replaces what was typed with the stored, clamped values.
            carregarConfiguracao();
            JOptionPane.showMessageDialog(this, "✅ Configurações gravadas com sucesso!\nJá estão valendo para o próximo ciclo.",
                    "Gravar", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            log.error("Erro ao salvar configuracao", e);
            JOptionPane.showMessageDialog(this, "Erro ao gravar: " + e.getMessage());
        }
    }

    /**
     * Parses the text and clamps it into [min, max]; any parse failure, including null text,
     * returns padrao. For example, inteiro("0", 5, 1, 1440) gives 1, inteiro("9999", 3, 1, 3650)
     * gives 3650, and inteiro("x", 3, 1, 3650) gives 3.
     */
    private int inteiro(String texto, int padrao, int min, int max) {
        try {
            int v = Integer.parseInt(texto.trim());
            return Math.max(min, Math.min(max, v));
        } catch (Exception e) {
            return padrao;
        }
    }

    // =====================================================================
    // ACOES MANUAIS - todas rodam em background com janelinha "Aguarde..."
    // =====================================================================
    private void testarApi() {
        // The typed URL and token are copied into the shared config object before the ping,
        // without being persisted; they reach storage only when Gravar is pressed.
        configApp.setApiUrl(txtApiUrl.getText().trim());
        configApp.setApiToken(new String(txtApiToken.getPassword()).trim());
        executarEmDialogo("Testando API Moeda Clip", () -> {
            // Runs on the SwingWorker thread, so a slow or unreachable server does not freeze the
            // window.
            PingResponse r = moedaClipClient.ping();
            if (r.isOk()) {
                return "✅ API OK!\nEmpresa: " + r.getCompany() + "\nHorário do servidor: " + r.getServerTime();
            }
            // An error field is preferred; if the response has none, its generic message is shown
            // instead.
            return "❌ API respondeu, mas com erro: " + (r.getError() != null ? r.getError() : r.getMessage());
        });
    }

    private void enviarAgora() {
        executarEmDialogo("Enviando vendas pendentes", () -> {
            // Runs a scheduler cycle on the worker thread, then reads the scheduler's last status
            // text for the result message.
            agendador.executarAgora();
            return "Ciclo executado.\n" + agendador.getUltimoStatus();
        });
    }

    private void reenviarPeriodo() {
        // The suggested value is the configured search window, or 90 when none is set.
        String resp = JOptionPane.showInputDialog(this,
                "Reenviar TODAS as vendas de quantos dias para trás?\n(reenvio é seguro: não duplica no Moeda Clip)",
                String.valueOf(configApp.getDiasBuscarRegistros() != null ? configApp.getDiasBuscarRegistros() : 90));
        // A null reply means the user cancelled the prompt.
        if (resp == null) {
            return;
        }
        // Invalid text maps to 0 and is rejected below; for example, -5 becomes 0 and is rejected,
        // while 5000 is clamped to 3650.
        int dias = inteiro(resp, 0, 0, 3650);
        if (dias <= 0) {
            JOptionPane.showMessageDialog(this, "Informe um número de dias válido.");
            return;
        }
        executarEmDialogo("Reenviando vendas dos últimos " + dias + " dias", () -> {
            // dias is effectively final here, so the lambda can capture it for the background
            // thread.
            EnvioVendasService.ResultadoEnvio r = envioVendasService.reenviarPeriodo(dias);
            return "Reenvio concluído!\nEnviadas: " + r.enviadas + "\nCom erro: " + r.comErro;
        });
    }

    private void reenviarUltimas() {
        executarEmDialogo("Reenviando as últimas 5 vendas fechadas", () -> {
            // The count is fixed at 5, matching the button label.
            EnvioVendasService.ResultadoEnvio r = envioVendasService.reenviarUltimas(5);
            return "Reenvio concluído!\nEnviadas: " + r.enviadas + "\nCom erro: " + r.comErro;
        });
    }

    /**
     * Executa uma acao em thread separada mostrando uma janelinha "Aguarde...",
     * para a tela nao ficar presa enquanto o envio acontece.
     */
    private void executarEmDialogo(String tituloAcao, Acao acao) {
        // The wait dialog is created before the worker starts so that done() can always dispose
        // it.
        JDialog dialogo = criarDialogEnviando(tituloAcao);
        new SwingWorker<String, Void>() {
            @Override
            protected String doInBackground() throws Exception {
                // Any exception thrown by the action is held by the SwingWorker and rethrown,
                // wrapped, by get() in done().
                return acao.executar();
            }

            @Override
            protected void done() {
                // Disposing first closes the modal wait dialog, which unblocks the setVisible call
                // below before the result box appears.
                dialogo.dispose();
                try {
                    JOptionPane.showMessageDialog(ViewPrincipal.this, get(), tituloAcao, JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    // get() wraps the action's failure in an ExecutionException, so its cause is
                    // unwrapped to show the real message.
                    Throwable causa = ex.getCause() != null ? ex.getCause() : ex;
                    log.error("Erro na acao '{}'", tituloAcao, causa);
                    JOptionPane.showMessageDialog(ViewPrincipal.this, "❌ " + causa.getMessage(), tituloAcao, JOptionPane.ERROR_MESSAGE);
                }
                // Status and history are refreshed whether the action succeeded or failed.
                atualizarStatus(false);
                carregarHistorico(filtroDiasHistorico);
            }
        }.execute();
        // execute() must come before this call, because showing a modal dialog blocks here until
        // done() disposes it. Even if the work finishes first, done() is queued on the event
        // thread and runs only once the modal dialog is pumping events, so the dispose can never
        // arrive before the show.
        dialogo.setVisible(true); // bloqueia a interacao ate terminar
    }

    private JDialog criarDialogEnviando(String titulo) {
        // Modal and owned by this dialog, so it stays centred over it and blocks input to it.
        JDialog dialogo = new JDialog(this, titulo, true);
        JPanel painel = new JPanel(new BorderLayout(10, 10));
        painel.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
        JLabel lbl = new JLabel(titulo + "... aguarde", SwingConstants.CENTER);
        lbl.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 14));
        JProgressBar barra = new JProgressBar();
        barra.setIndeterminate(true);
        painel.add(lbl, BorderLayout.NORTH);
        painel.add(barra, BorderLayout.CENTER);
        dialogo.getContentPane().add(painel);
        dialogo.pack();
        dialogo.setLocationRelativeTo(this);
        // Closing is disabled so the user cannot dismiss the wait dialog while work runs; only
        // done() disposes it.
        dialogo.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        return dialogo;
    }

    // =====================================================================
    // STATUS (timer que atualiza enquanto a tela esta aberta)
    // =====================================================================
    private void iniciarTimerStatus() {
        // Fills the labels once immediately, then every 15000 ms (15 seconds).
        atualizarStatus(false);
        // A Swing timer fires on the event thread, and passing false keeps each tick to the
        // scheduler's in-memory getters without database queries.
        timerStatus = new Timer(15000, e -> atualizarStatus(false));
        timerStatus.setRepeats(true);
        timerStatus.start();
    }

    private void atualizarStatus(boolean consultarBanco) {
        // Without a scheduler bean the labels keep their current text.
        if (agendador == null) {
            return;
        }
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        lblStatusAgendador.setText("Status: " + agendador.getUltimoStatus());
        lblProximoCiclo.setText(agendador.getResumoProximaExecucao()
                + (agendador.isExecutando() ? "  (executando agora...)" : ""));
        lblUltimoSucesso.setText("Último ciclo com sucesso: "
                + (agendador.getUltimoSucesso() != null ? agendador.getUltimoSucesso().format(fmt) : "nenhum ainda"));
        lblFalhas.setText("Falhas consecutivas de conexão: " + agendador.getFalhasConsecutivas());
        // Mirrors the same status text to the tray, so the tray stays current while the timer
        // runs.
        TelaTry.atualizarStatus(agendador.getUltimoStatus());

        // Database counts run on a separate worker so the event thread is not held while the
        // source database is queried.
        if (consultarBanco) {
            new SwingWorker<String, Void>() {
                @Override
                protected String doInBackground() {
                    try {
                        // Both counts come from the databases; any failure becomes the label text
                        // instead of an exception.
                        long janela = envioVendasService.contarVendasJanela();
                        long enviadas = registroService.totalEnviados();
                        return "Vendas na janela de " + configApp.getDiasBuscarRegistros()
                                + " dia(s): " + janela + "   |   Total de vendas já enviadas: " + enviadas;
                    } catch (Exception e) {
                        return "Não foi possível consultar o banco de origem: " + e.getMessage();
                    }
                }

                @Override
                protected void done() {
                    try {
                        // Applied on the event thread; doInBackground already turns query errors
                        // into text, so get() fails here only on interruption or cancellation.
                        lblResumoJanela.setText(get());
                    } catch (Exception e) {
                        /* ignora */ }
                }
            }.execute();
        }
    }

    // =====================================================================
    // HISTORICO - QUERY POR PERIODO
    // =====================================================================
    private void carregarHistorico(int dias) {
        // Stored first so the combo listeners and post-action refreshes reuse this range.
        filtroDiasHistorico = dias;
        final String tipoSel = cbTipoHistorico != null && cbTipoHistorico.getSelectedIndex() > 0
                ? (String) cbTipoHistorico.getSelectedItem() : null;
        final Boolean sucessoSel = cbStatusHistorico != null && cbStatusHistorico.getSelectedIndex() == 1
                ? Boolean.TRUE
                : (cbStatusHistorico != null && cbStatusHistorico.getSelectedIndex() == 2 ? Boolean.FALSE : null);

        new SwingWorker<java.util.List<EnvioHistorico>, Void>() {
            // Set in doInBackground and read in done() to rebuild the type combo; it stays null
            // when there is no history service.
            java.util.List<String> tipos;

            @Override
            protected java.util.List<EnvioHistorico> doInBackground() {
                // With no service the table is cleared and, since tipos stays null, the type combo
                // is left untouched.
                if (historicoService == null) {
                    return Collections.emptyList();
                }
                tipos = historicoService.tiposDistintos();
                // The range starts at midnight dias days before today and ends now. For dias = 7
                // it covers today plus the seven previous calendar days.
                LocalDateTime de = LocalDate.now().minusDays(dias).atStartOfDay();
                LocalDateTime ate = LocalDateTime.now();
                return historicoService.buscar(de, ate, tipoSel, sucessoSel);
            }

            @Override
            protected void done() {
                try {
                    java.util.List<EnvioHistorico> lista = get();
                    // The list is replaced before the rows are rebuilt, both on the event thread,
                    // so a double click never sees rows and list out of step.
                    historicoLinhas = lista;
                    // Existing rows are cleared because each load replaces the whole table.
                    modeloHistorico.setRowCount(0);
                    DateTimeFormatter dtFmt = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                    DateTimeFormatter hrFmt = DateTimeFormatter.ofPattern("HH:mm:ss");
                    // Counts records that are not successful for the summary; for example, 40
                    // records with 3 failures show "Total: 40 | Erros: 3".
                    long erros = 0;
                    for (EnvioHistorico h : lista) {
                        if (!h.isSucesso()) {
                            erros++;
                        }
                        modeloHistorico.addRow(new Object[]{
                            h.getDataHora() != null ? h.getDataHora().format(dtFmt) : "",
                            h.getDataHora() != null ? h.getDataHora().format(hrFmt) : "",
                            h.getTipo() != null ? h.getTipo() : "",
                            h.getRefId() != null ? "#" + h.getRefId() : "",
                            h.getQtdVendas() != null ? h.getQtdVendas() : "",
                            h.isSucesso() ? "OK" : "ERRO",
                            h.getErro() != null ? h.getErro() : ""
                        });
                    }
                    lblResumoHistorico.setText(String.format("Total: %d | Erros: %d", lista.size(), erros));
                    // Atualiza combo de tipos com os distintos do banco (preserva selecao).
                    atualizarComboTipos(tipos, tipoSel);
                } catch (Exception ex) {
                    log.error("Erro ao carregar histórico", ex);
                }
            }
        }.execute();
    }

    /** Reconstroi o combo de tipos com os distintos vindos do banco, preservando a selecao atual. */
    private void atualizarComboTipos(java.util.List<String> tipos, String selecionado) {
        // A null list means the service was absent, and the current items are kept.
        if (cbTipoHistorico == null || tipos == null) {
            return;
        }
        // Evita disparar re-carga do historico durante a reconstrucao do combo.
        ActionListener[] listeners = cbTipoHistorico.getActionListeners();
        for (ActionListener l : listeners) {
            cbTipoHistorico.removeActionListener(l);
        }
        cbTipoHistorico.removeAllItems();
        cbTipoHistorico.addItem("Todos");
        for (String t : tipos) {
            cbTipoHistorico.addItem(t);
        }
        cbTipoHistorico.setSelectedItem(selecionado != null ? selecionado : "Todos");
        // The listeners are re-attached only after the selection is final, so later user changes
        // trigger loads again.
        for (ActionListener l : listeners) {
            cbTipoHistorico.addActionListener(l);
        }
    }

    // =====================================================================
    // HELPERS DE UI
    // =====================================================================
    private Icon icone(String path) {
        // A missing resource gives a null URL, and ImageIcon then throws; that is caught and null
        // is returned, so the button shows no icon.
        try {
            return new ImageIcon(getClass().getResource(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Section headings get a fixed 600-pixel width and 20-pixel height at the given position.
     */
    private void secao(JPanel p, String texto, int x, int y) {
        JLabel lbl = new JLabel(texto);
        lbl.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 14));
        lbl.setForeground(new Color(180, 115, 0));
        lbl.setBounds(x, y, 600, 20);
        p.add(lbl);
    }

    private void addLabel(JPanel p, String texto, int x, int y, int w) {
        JLabel lbl = new JLabel(texto);
        lbl.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 12));
        lbl.setForeground(new Color(60, 60, 60));
        lbl.setBounds(x, y, w, 18);
        p.add(lbl);
    }

    /**
     * Wide labels (900 pixels) so long status texts are not cut off; the caller keeps the returned
     * label to update it later.
     */
    private JLabel status(JPanel p, int x, int y) {
        JLabel lbl = new JLabel("...");
        lbl.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        lbl.setBounds(x, y, 900, 22);
        p.add(lbl);
        return lbl;
    }

    /**
     * Adds the field to the panel and returns it so the caller can read and fill it later.
     */
    private JTextField campo(JPanel p, int x, int y, int w) {
        JTextField f = new JTextField();
        f.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        f.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
                BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        f.setBounds(x, y, w, 28);
        p.add(f);
        return f;
    }

    /**
     * Only styles and positions the button, with opaque, borderless coloured painting; the caller
     * must add it and attach the action.
     */
    private JButton btn(String texto, Color cor, int x, int y, int w, int h) {
        JButton b = new JButton(texto);
        b.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 12));
        b.setBackground(cor);
        b.setForeground(Color.WHITE);
        b.setFocusPainted(false);
        b.setBorderPainted(false);
        b.setOpaque(true);
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        b.setBounds(x, y, w, h);
        return b;
    }

    /**
     * Sized for a FlowLayout through its preferred size rather than bounds, and runs the given
     * action on each click.
     */
    private JButton btnFiltro(String texto, Runnable acao) {
        JButton b = new JButton(texto);
        b.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        b.setBackground(new Color(52, 152, 219));
        b.setForeground(Color.WHITE);
        b.setFocusPainted(false);
        b.setBorderPainted(false);
        b.setOpaque(true);
        b.setPreferredSize(new Dimension(80, 26));
        b.addActionListener(e -> acao.run());
        return b;
    }

    /** Acao que retorna uma mensagem de resultado e pode lancar excecao. */
    private interface Acao {

        String executar() throws Exception;
    }
}
