/*
 * Modal configuration dialog for the messaging service. When it opens it loads the shared
 * ConfigApp into five tabs, and Gravar writes every field back through ConfigAppService, stores
 * the billing settings on a separate entity and then exits the process, so the new values take
 * effect on restart. On the WhatsApp tab, aplicarEstado maps each EstadoWhatsApp to a status label
 * and a set of enabled buttons, while instance actions call the server in SwingWorkers and touch
 * widgets only in done(). Adopting an instance changes memory only; gravarInstanciaConectada also
 * persists it. The test buttons and the history table reuse the same worker pattern.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.MainApplication;
import com.galrinia.motor.componente.message.PopMessage;
import com.galrinia.motor.integracao.dto.retorno.FetchInstanceResponse;
import com.galrinia.motor.integracao.service.NotificarOS;
import com.galrinia.motor.integracao.service.NotificarTesteIntegracao;
import com.galrinia.motor.integracao.service.NotificarVenda;
import com.galrinia.motor.integracao.task.NotificacaoDiariaTask;
import com.galrinia.motor.integracao.task.NotificacaoRegistrosTask;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.repository.local.NotificacaoCobrancaHistoricoRepository;
import com.galrinia.motor.util.ConstantesUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.ini4j.Profile;
import org.ini4j.Wini;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewPrincipal extends javax.swing.JDialog {
    private static final Logger log = LoggerFactory.getLogger(ViewPrincipal.class);    
    /**
     * Built once per dialog and reused as the icon of this window and of every sending notice that
     * criarDialogEnviando creates.
     */
    private final java.awt.Image icone = TelaTry.gerarIconeWhatsApp();    
    
    /**
     * Holds the single instance returned by getIntance. It is set on the first call and never
     * cleared here, so later calls return the same dialog object, even after Fechar has disposed
     * it.
     */
    private static ViewPrincipal view;
    /**
     * Shared in-memory configuration. carregaConfiguracao reads it into the fields and
     * salvarConfiguracao writes the fields back into it. The WhatsApp actions (adotarInstancia,
     * gravarInstanciaConectada, criarInstancia, excluirInstancia) change its instance name and
     * status directly, so other holders of the same object see those changes before anything is
     * saved.
     */
    private final ConfigApp configApp;
    /**
     * Notification services used by the test and resend buttons; each call to them runs inside a
     * SwingWorker, off the event thread.
     */
    private final NotificarTesteIntegracao notificador;
    private final NotificarOS notificarOS;
    private final NotificacaoDiariaTask notificadorDiario;
    private final NotificacaoRegistrosTask notificadorRegistros;
    private final NotificarVenda notificadorVenda;
    /**
     * Looked up in the constructor like the final fields, and null-checked at most call sites.
     * Without configAppService, saving reaches no storage. Without evolutionApiManager, status
     * checks receive null. Without cobrancaAutomaticaService, the billing buttons report the
     * service as unavailable.
     */
    private com.galrinia.motor.service.ConfigAppService configAppService;
    private com.galrinia.motor.integracao.EvolutionApiManager evolutionApiManager;
    private com.galrinia.motor.integracao.service.CobrancaAutomaticaService cobrancaAutomaticaService;
    private NotificacaoCobrancaHistoricoRepository historicoRepository;
    
    /**
     * WhatsApp-tab controls created in criarPanelWhatsApp. aplicarEstado sets their enabled flags
     * as a group, and some handlers also disable their own button while a request runs.
     */
    private javax.swing.JLabel lblStatusConexao;
    private javax.swing.JLabel lblQrCode;
    private javax.swing.JButton btnVerificarStatus;
    private javax.swing.JButton btnObterQrCode;
    private javax.swing.JButton btnListarInstancias;
    private javax.swing.JButton btnCriarInstancia;
    private javax.swing.JButton btnExcluirInstancia;
    private javax.swing.JButton btnDeslogar;
    
    /**
     * Billing-tab controls built and filled from the stored entity in criarPanelCobranca.
     * salvarConfiguracao reads them back, checking several for null, and parseIntSafe turns bad
     * numbers into the same defaults that are shown when loading.
     */
    private javax.swing.JCheckBox chkCobrancaAtivar;
    private javax.swing.JTextField txtCobrancaHorario;
    private javax.swing.JTextField txtCobrancaMinDiasAtraso;
    private javax.swing.JTextField txtCobrancaIntervaloReenvio;
    private javax.swing.JTextField txtCobrancaMaxTentativas;
    private javax.swing.JTextArea txtCobrancaMsgPix;
    private javax.swing.JTextField txtCobrancaPixChave;
    private javax.swing.JButton btnTestarCobranca;
    private javax.swing.JButton btnTestarNotificacaoCobranca;
    
    /**
     * Read-only table model and summary label of the history tab; carregarHistorico clears and
     * refills both from each query result.
     */
    private javax.swing.table.DefaultTableModel modeloHistorico;
    private javax.swing.JLabel lblResumoHistorico;
    private com.galrinia.motor.service.local.NotificacaoHistoricoService notifHistoricoService;

    /**
     * Connection states of the WhatsApp tab. No field stores the current state; each transition is
     * a call to aplicarEstado, which rewrites the status label and all six button flags at once.
     */
    private enum EstadoWhatsApp { NAO_VERIFICADO, CONECTADO, DESCONECTADO, AGUARDANDO_QR, ERRO }

    /**
     * Entries shown in the history table, index for index. carregarHistorico replaces this list
     * with the same result it uses to add rows, and the table has no sorter, so a selected or
     * clicked row number is also the index of its entry here.
     */
    private java.util.List<com.galrinia.motor.model.local.NotificacaoHistorico> historicoLinhas = new java.util.ArrayList<>();
    /**
     * Filter combos that carregarHistorico reads before it starts its worker; index 0 of each
     * means no filter.
     */
    private javax.swing.JComboBox<String> cbTipoHistorico;
    private javax.swing.JComboBox<String> cbStatusHistorico;
    /**
     * Period in days of the last history load. The type and status combos reload with it, and its
     * initial value of 30 matches the first load scheduled in criarPanelHistorico.
     */
    private int filtroDiasHistorico = 30;

    public ViewPrincipal() {
        // Every collaborator is fetched before any widget is built, because criarPanelWhatsApp and
        // criarPanelCobranca, run from initTabsAdicionais below, already read configApp,
        // configAppService and evolutionApiManager while assembling their tabs.
        configApp = MainApplication.getBean(ConfigApp.class);
        notificador = MainApplication.getBean(NotificarTesteIntegracao.class);
        notificarOS = MainApplication.getBean(NotificarOS.class);
        notificadorDiario = MainApplication.getBean(NotificacaoDiariaTask.class);
        notificadorRegistros = MainApplication.getBean(NotificacaoRegistrosTask.class);
        notificadorVenda = MainApplication.getBean(NotificarVenda.class);
        configAppService = MainApplication.getBean(com.galrinia.motor.service.ConfigAppService.class);
        evolutionApiManager = MainApplication.getBean(com.galrinia.motor.integracao.EvolutionApiManager.class);
        cobrancaAutomaticaService = MainApplication.getBean(com.galrinia.motor.integracao.service.CobrancaAutomaticaService.class);
        historicoRepository = MainApplication.getBean(NotificacaoCobrancaHistoricoRepository.class);
        notifHistoricoService = MainApplication.getBean(com.galrinia.motor.service.local.NotificacaoHistoricoService.class);

        initComponents();
        // Must follow initComponents: the WhatsApp tab places txtUrlApi and txtTokenApi, which
        // initComponents creates, and inserts itself at index 1 of the tab pane filled there.
        initTabsAdicionais();

        // Replaces the heading text that initComponents gives the same label. The label field is
        // public, so code outside this class can change it as well.
        txtNomeDaEmpresa.setText("Serviço de Mensageria Orvalho Software [ 1.0.0 - 23/07/2026 ]");
        
        //Button
        PopMessage.build("Fechar janela de configuração", PopMessage.PERIGO, btFechar, true);
        PopMessage.build("Gravar informações", PopMessage.INFO, btGravar, true);
        
        // A zero-alpha background on this undecorated dialog leaves the window transparent where
        // the platform supports it, so only the content panels are painted, including the rounded
        // title and footer.
        setBackground(new Color(0,0,0,0));
        setIconImage(icone);
        // Because the dialog is modal, calling setVisible(true) on it blocks the caller until the
        // dialog is closed or disposed.
        setModal(true);
        // getMaximumWindowBounds excludes areas such as the taskbar. Sizing and placing the dialog
        // to it overrides the fixed 873×532 size, maximum size and centring from initComponents,
        // while 800×500 stays the lower limit.
        java.awt.Rectangle bounds = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        this.setMaximumSize(new Dimension(bounds.width, bounds.height));
        this.setMinimumSize(new Dimension(800, 500));
        this.setSize(bounds.width, bounds.height);
        this.setLocation(bounds.x, bounds.y);

        // Troca o layout absoluto para que as abas ocupem toda a área central
        panelCentral.removeAll();
        // The tab pane was added with absolute coordinates in initComponents. After removeAll it
        // is re-added in the centre of a BorderLayout, so it stretches with the full-screen window
        // inside an 8-pixel margin.
        panelCentral.setLayout(new java.awt.BorderLayout(8, 8));
        panelCentral.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panelCentral.add(jTabbedPane1, java.awt.BorderLayout.CENTER);
    }

    /**
     * Lazy single instance. The first call builds the whole dialog: bean lookups, all tabs, the
     * startup WhatsApp check and the first history load. Later calls return it unchanged. Form
     * values are not loaded here; the window listener loads them when the window opens.
     */
    public static ViewPrincipal getIntance() {
        if (view == null) {
            view = new ViewPrincipal();
        }
        return view;
    }

    /**
     * Builds the two original tabs, Dados Cadastro and Configurações, with absolute coordinates,
     * plus the title bar and the footer holding Gravar and Fechar. It creates the text fields that
     * later methods reuse, among them txtUrlApi, txtTokenApi and txtInstanceNameApi, but leaves
     * them empty; values arrive later from carregaConfiguracao.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        panelCentro = new com.galrinia.motor.componente.panelborda.EPanelShadow();
        titulo = new com.galrinia.motor.componente.panelborda.PanelRound();
        panelMenu = new javax.swing.JPanel();
        txtNomeDaEmpresa = new javax.swing.JLabel();
        panelCentral = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        panelCadastro = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        txtNotificarCancelamentoVendaOrcamento = new javax.swing.JRadioButton();
        txtNotificarAberturaCaixa = new javax.swing.JRadioButton();
        txtNotificarFechamentoCaixa = new javax.swing.JRadioButton();
        txtNotificarSuprimento = new javax.swing.JRadioButton();
        txtNotificarSangria = new javax.swing.JRadioButton();
        txtNotificarOrcamento = new javax.swing.JRadioButton();
        txtNotificarVenda = new javax.swing.JRadioButton();
        txtNotificarNFeNFCeCancelada = new javax.swing.JRadioButton();
        txtNotificarEstoqueMinimo = new javax.swing.JRadioButton();
        txtNotificarContaReceberVencendoVencida = new javax.swing.JRadioButton();
        txtNotificarContaPagarVencendoVencida = new javax.swing.JRadioButton();
        txtNotificarNFeNFCePendente = new javax.swing.JRadioButton();
        txtNotificarNFeNFCeInutilizada = new javax.swing.JRadioButton();
        btTestarNotificacao = new javax.swing.JButton();
        btTestarNotificacaoOS = new javax.swing.JButton();
        jLabel22 = new javax.swing.JLabel();
        txtNomeFantasia = new javax.swing.JTextField();
        btTestarNotificacaoDiaria = new javax.swing.JButton();
        btTestarNotificacaoRegistros = new javax.swing.JButton();
        btReenviarUltimasVendas = new javax.swing.JButton();
        txtNotificarOrdemDeServico = new javax.swing.JRadioButton();
        txtTelefoneEmpresa = new javax.swing.JTextField();
        txtNotifOSClienteCriada = new javax.swing.JRadioButton();
        txtNotifOSClienteOrcamento = new javax.swing.JRadioButton();
        txtNotifOSClienteAprovada = new javax.swing.JRadioButton();
        txtNotifOSClienteConcluida = new javax.swing.JRadioButton();
        txtNotifOSClienteCancelada = new javax.swing.JRadioButton();
        panelCadastro1 = new javax.swing.JPanel();
        jLabel15 = new javax.swing.JLabel();
        txtConfigEstMinimoMenorIgual = new javax.swing.JTextField();
        txtConfigDiasVencContaReceber = new javax.swing.JTextField();
        jLabel16 = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        txtConfigDiasPosVencContaReceber = new javax.swing.JTextField();
        txtConfigEstMinimoMaiorIgual = new javax.swing.JTextField();
        jLabel18 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        txtInstanceNameApi = new javax.swing.JTextField();
        txtTokenApi = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        txtUrlApi = new javax.swing.JTextField();
        jLabel10 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        txtNumeroNotificar = new javax.swing.JTextField();
        jLabel19 = new javax.swing.JLabel();
        txtConfigDiasPosVencContaPagar = new javax.swing.JTextField();
        txtConfigDiasVencContaPagar = new javax.swing.JTextField();
        jLabel20 = new javax.swing.JLabel();
        txtConfigDiasNotificarEstoque = new javax.swing.JTextField();
        jLabel21 = new javax.swing.JLabel();
        txtDataVerificarDados = new javax.swing.JTextField();
        jLabel23 = new javax.swing.JLabel();
        txtIntervaloDeDiasNotificarContas = new javax.swing.JTextField();
        jLabel24 = new javax.swing.JLabel();
        txtNotificacaoHorarioVarredura = new javax.swing.JTextField();
        jLabel25 = new javax.swing.JLabel();
        txtNotificacaoMinutosVarredura = new javax.swing.JTextField();
        jLabel26 = new javax.swing.JLabel();
        txtNotificacaoMinutosRegistro = new javax.swing.JTextField();
        jLabel27 = new javax.swing.JLabel();
        btConfiguracaoBanco = new javax.swing.JButton();
        rodape = new com.galrinia.motor.componente.panelborda.PanelRound();
        btGravar = new javax.swing.JButton();
        btFechar = new javax.swing.JButton();

        // Closing disposes the window rather than hiding it; the constructor replaces the fixed
        // 873×532 sizes set here.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMaximumSize(new java.awt.Dimension(873, 532));
        setMinimumSize(new java.awt.Dimension(873, 532));
        // No native title bar: the yellow titulo panel takes its place, and btFechar is the
        // visible way to close.
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(873, 532));
        // Loading is tied to the window opening rather than to construction, so the form stays
        // empty until formWindowOpened runs carregaConfiguracao.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        panelCentro.setForeground(new java.awt.Color(238, 238, 238));
        panelCentro.setLayout(new java.awt.BorderLayout());

        titulo.setBackground(new java.awt.Color(255, 204, 0));
        titulo.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5));
        titulo.setPreferredSize(new java.awt.Dimension(180, 40));
        titulo.setRoundTopLeft(20);
        titulo.setRoundTopRight(20);
        titulo.setLayout(new java.awt.BorderLayout());

        panelMenu.setOpaque(false);
        panelMenu.setLayout(new java.awt.BorderLayout());

        txtNomeDaEmpresa.setFont(new java.awt.Font("Segoe UI Semibold", 0, 18)); // NOI18N
        txtNomeDaEmpresa.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        txtNomeDaEmpresa.setText("CONFIGURAÇÃO DO ORVALHO MENSAGERIA");
        panelMenu.add(txtNomeDaEmpresa, java.awt.BorderLayout.CENTER);

        titulo.add(panelMenu, java.awt.BorderLayout.CENTER);

        panelCentro.add(titulo, java.awt.BorderLayout.NORTH);

        panelCentral.setBackground(new java.awt.Color(241, 242, 246));
        // This AbsoluteLayout only lasts until the constructor swaps it for a BorderLayout.
        panelCentral.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jTabbedPane1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTabbedPane1.setFont(new java.awt.Font("Segoe UI Semibold", 0, 12)); // NOI18N

        panelCadastro.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel12.setText("Notificações");
        panelCadastro.add(jLabel12, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 103, 230, 20));

        // No ButtonGroup joins these radio buttons, so each one toggles on its own and maps to one
        // sim/nao flag in ConfigApp. The order of the add calls only sets their vertical position:
        // 28 pixels apart, starting at y 127.
        txtNotificarAberturaCaixa.setText("Abertura de caixa");
        panelCadastro.add(txtNotificarAberturaCaixa, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 127, -1, 20));

        txtNotificarFechamentoCaixa.setText("Fechamento de caixa");
        panelCadastro.add(txtNotificarFechamentoCaixa, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 155, -1, 20));

        txtNotificarSuprimento.setText("Suprimento");
        panelCadastro.add(txtNotificarSuprimento, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 183, -1, 20));

        txtNotificarSangria.setText("Sangria");
        panelCadastro.add(txtNotificarSangria, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 211, -1, 20));

        txtNotificarOrcamento.setText("Orçamento");
        panelCadastro.add(txtNotificarOrcamento, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 239, -1, 20));

        txtNotificarVenda.setText("Venda");
        panelCadastro.add(txtNotificarVenda, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 267, -1, 20));

        txtNotificarCancelamentoVendaOrcamento.setText("Cancelamento de venda/orçamento");
        panelCadastro.add(txtNotificarCancelamentoVendaOrcamento, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 295, -1, 20));

        txtNotificarEstoqueMinimo.setText("Estoque mínimo");
        panelCadastro.add(txtNotificarEstoqueMinimo, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 323, -1, 20));

        txtNotificarContaReceberVencendoVencida.setText("Conta receber vencendo/vencida");
        panelCadastro.add(txtNotificarContaReceberVencendoVencida, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 351, -1, 20));

        txtNotificarContaPagarVencendoVencida.setText("Conta pagar vencendo/vencida");
        panelCadastro.add(txtNotificarContaPagarVencendoVencida, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 379, -1, 20));

        txtNotificarNFeNFCePendente.setText("NF-e/NFC-e pendente");
        panelCadastro.add(txtNotificarNFeNFCePendente, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 407, -1, 20));

        txtNotificarNFeNFCeInutilizada.setText("NF-e/NFC-e inutilizada");
        panelCadastro.add(txtNotificarNFeNFCeInutilizada, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 435, -1, 20));

        txtNotificarNFeNFCeCancelada.setText("NF-e/NFC-e cancelada");
        panelCadastro.add(txtNotificarNFeNFCeCancelada, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 463, -1, 20));

        javax.swing.ImageIcon icoTime = new javax.swing.ImageIcon(getClass().getResource("/img/icons8_time_24px.png"));
        // Grid for the test buttons. Each button is BW=248 wide and BH=44 tall, separated by BG=8.
        // The first row sits at y BY=548 with x 20, 276 and 532 (BX plus 0, 1 or 2 times 256). The
        // second row sits at y 600 (548+44+8) and reuses the first two x positions.
        int BW = 248, BH = 44, BY = 548, BG = 8, BX = 20;

        javax.swing.JLabel lblTestes = new javax.swing.JLabel("Testes de envio");
        lblTestes.setFont(lblTestes.getFont().deriveFont(java.awt.Font.BOLD));
        // The heading sits 24 pixels above the first button row and takes its preferred size (-1).
        panelCadastro.add(lblTestes, new org.netbeans.lib.awtextra.AbsoluteConstraints(BX, BY - 24, -1, -1));

        java.awt.Insets margemBt = new java.awt.Insets(2, 8, 2, 8);

        btTestarNotificacao.setIcon(icoTime);
        btTestarNotificacao.setText("Testar notificação");
        btTestarNotificacao.setHorizontalAlignment(SwingConstants.LEFT);
        btTestarNotificacao.setMargin(margemBt);
        btTestarNotificacao.addActionListener(this::btTestarNotificacaoActionPerformed);
        panelCadastro.add(btTestarNotificacao, new org.netbeans.lib.awtextra.AbsoluteConstraints(BX, BY, BW, BH));

        btTestarNotificacaoDiaria.setIcon(icoTime);
        btTestarNotificacaoDiaria.setText("Testar notificação diária");
        btTestarNotificacaoDiaria.setHorizontalAlignment(SwingConstants.LEFT);
        btTestarNotificacaoDiaria.setMargin(margemBt);
        btTestarNotificacaoDiaria.addActionListener(this::btTestarNotificacaoDiariaActionPerformed);
        panelCadastro.add(btTestarNotificacaoDiaria, new org.netbeans.lib.awtextra.AbsoluteConstraints(BX + BW + BG, BY, BW, BH));

        btTestarNotificacaoRegistros.setIcon(icoTime);
        btTestarNotificacaoRegistros.setText("Testar notif. de registros");
        btTestarNotificacaoRegistros.setHorizontalAlignment(SwingConstants.LEFT);
        btTestarNotificacaoRegistros.setMargin(margemBt);
        btTestarNotificacaoRegistros.addActionListener(this::btTestarNotificacaoRegistrosActionPerformed);
        panelCadastro.add(btTestarNotificacaoRegistros, new org.netbeans.lib.awtextra.AbsoluteConstraints(BX + 2*(BW + BG), BY, BW, BH));

        btTestarNotificacaoOS.setIcon(icoTime);
        btTestarNotificacaoOS.setText("Testar O.S. ao cliente");
        btTestarNotificacaoOS.setHorizontalAlignment(SwingConstants.LEFT);
        btTestarNotificacaoOS.setMargin(margemBt);
        // The O.S. test and resend buttons call their work methods straight from lambdas, while
        // the other three go through the *ActionPerformed bridge methods. Both paths end in a
        // method that prompts the user and starts a SwingWorker.
        btTestarNotificacaoOS.addActionListener(e -> testarNotificacaoOS());
        panelCadastro.add(btTestarNotificacaoOS, new org.netbeans.lib.awtextra.AbsoluteConstraints(BX, BY + BH + BG, BW, BH));

        btReenviarUltimasVendas.setIcon(icoTime);
        btReenviarUltimasVendas.setText("Reenviar últimas 5 vendas");
        btReenviarUltimasVendas.setHorizontalAlignment(SwingConstants.LEFT);
        btReenviarUltimasVendas.setMargin(margemBt);
        btReenviarUltimasVendas.addActionListener(e -> reenviarUltimasVendas());
        panelCadastro.add(btReenviarUltimasVendas, new org.netbeans.lib.awtextra.AbsoluteConstraints(BX + BW + BG, BY + BH + BG, BW, BH));

        jLabel22.setText("Nome empresarial");
        panelCadastro.add(jLabel22, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 5, -1, -1));
        // Two-column header block: left fields start at x 20 and right fields at x 405, each label
        // 17 pixels above its field.
        panelCadastro.add(txtNomeFantasia, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 22, 760, -1));

        jLabel14.setText("Número da instância WhatsApp");
        panelCadastro.add(jLabel14, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 52, -1, -1));
        panelCadastro.add(txtNumeroNotificar, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 69, 370, -1));

        javax.swing.JLabel lblNumProprietario = new javax.swing.JLabel("WhatsApp do proprietário (recebe notificações)");
        panelCadastro.add(lblNumProprietario, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 52, -1, -1));
        // Created here instead of in the block at the top of the method. carregaConfiguracao and
        // salvarConfiguracao handle it like the other fields, showing a null stored number as an
        // empty field.
        txtNumeroProprietario = new javax.swing.JTextField();
        panelCadastro.add(txtNumeroProprietario, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 69, 375, -1));

        txtNotificarOrdemDeServico.setText("Ordem de serviço");
        panelCadastro.add(txtNotificarOrdemDeServico, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 491, -1, 20));

        // Telefone da empresa
        javax.swing.JLabel lblTelefoneEmpresa = new javax.swing.JLabel("Telefone da empresa (enviado ao cliente no final das mensagens)");
        panelCadastro.add(lblTelefoneEmpresa, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 103, -1, -1));
        panelCadastro.add(txtTelefoneEmpresa, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 120, 375, -1));

        // Notificar cliente sobre status da O.S.
        javax.swing.JLabel lblOSCliente = new javax.swing.JLabel("Notificar cliente - Status O.S.:");
        lblOSCliente.setFont(new java.awt.Font("Segoe UI Semibold", 0, 12));
        panelCadastro.add(lblOSCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 155, 260, 20));

        // These replace the radio buttons created earlier in this method. From here on the fields
        // hold the labelled instances, which are the ones placed on the panel and later read and
        // written as the five O.S. client flags.
        txtNotifOSClienteCriada   = new javax.swing.JRadioButton("Criada");
        txtNotifOSClienteOrcamento = new javax.swing.JRadioButton("Orçamento");
        txtNotifOSClienteAprovada  = new javax.swing.JRadioButton("Aprovada");
        txtNotifOSClienteConcluida = new javax.swing.JRadioButton("Concluída");
        txtNotifOSClienteCancelada = new javax.swing.JRadioButton("Cancelada");

        panelCadastro.add(txtNotifOSClienteCriada,    new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 180, -1, 20));
        panelCadastro.add(txtNotifOSClienteOrcamento, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 205, -1, 20));
        panelCadastro.add(txtNotifOSClienteAprovada,  new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 230, -1, 20));
        panelCadastro.add(txtNotifOSClienteConcluida, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 255, -1, 20));
        panelCadastro.add(txtNotifOSClienteCancelada, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 280, -1, 20));

        // This tab gets index 0. initTabsAdicionais later inserts WhatsApp at index 1, pushing
        // Configurações to index 2.
        jTabbedPane1.addTab("Dados Cadastro", panelCadastro);

        panelCadastro1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Coluna esquerda — Configurações de estoque/contas
        jLabel21.setText("Dias notificar estoque");
        panelCadastro1.add(jLabel21, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 5, -1, -1));
        panelCadastro1.add(txtConfigDiasNotificarEstoque, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 22, 170, -1));

        jLabel15.setText("Est. mínimo <=");
        panelCadastro1.add(jLabel15, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, -1, -1));
        panelCadastro1.add(txtConfigEstMinimoMenorIgual, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 77, 170, -1));

        jLabel18.setText("Est. mínimo >=");
        panelCadastro1.add(jLabel18, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 115, -1, -1));
        panelCadastro1.add(txtConfigEstMinimoMaiorIgual, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 132, 170, -1));

        jLabel16.setText("Dias venc. cont. receber");
        panelCadastro1.add(jLabel16, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 170, -1, -1));
        panelCadastro1.add(txtConfigDiasVencContaReceber, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 187, 170, -1));

        jLabel17.setText("Dias após venc. cont. receber");
        panelCadastro1.add(jLabel17, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 225, -1, -1));
        panelCadastro1.add(txtConfigDiasPosVencContaReceber, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 242, 170, -1));

        jLabel20.setText("Dias venc. cont. pagar");
        panelCadastro1.add(jLabel20, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 280, -1, -1));
        panelCadastro1.add(txtConfigDiasVencContaPagar, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 297, 170, -1));

        jLabel19.setText("Dias após venc. cont. pagar");
        panelCadastro1.add(jLabel19, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 335, -1, -1));
        panelCadastro1.add(txtConfigDiasPosVencContaPagar, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 352, 170, -1));

        jLabel24.setText("Intervalo de dias notificar contas");
        panelCadastro1.add(jLabel24, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 390, -1, -1));
        panelCadastro1.add(txtIntervaloDeDiasNotificarContas, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 407, 170, -1));

        jLabel23.setText("Data para iniciar verificação");
        panelCadastro1.add(jLabel23, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 445, -1, -1));
        panelCadastro1.add(txtDataVerificarDados, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 462, 170, -1));

        // ── Campos da task de notificação de registros ────────────────────────
        jLabelDiasBuscar = new javax.swing.JLabel("Dias buscar registros");
        panelCadastro1.add(jLabelDiasBuscar, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 500, -1, -1));
        txtDiasBuscarRegistros = new javax.swing.JTextField();
        panelCadastro1.add(txtDiasBuscarRegistros, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 517, 170, -1));

        jLabelMaxLote = new javax.swing.JLabel("Max registros por envio");
        panelCadastro1.add(jLabelMaxLote, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 555, -1, -1));
        txtMaxRegistrosPorLote = new javax.swing.JTextField();
        panelCadastro1.add(txtMaxRegistrosPorLote, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 572, 170, -1));

        // Coluna central/direita — Horários e delays
        jLabel25.setText("Horário de varredura");
        panelCadastro1.add(jLabel25, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 5, -1, -1));
        panelCadastro1.add(txtNotificacaoHorarioVarredura, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 22, 170, -1));

        jLabel26.setText("Minuto de varredura");
        panelCadastro1.add(jLabel26, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 60, -1, -1));
        panelCadastro1.add(txtNotificacaoMinutosVarredura, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 77, 170, -1));

        jLabel27.setText("Minuto notificar registros");
        panelCadastro1.add(jLabel27, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 115, -1, -1));
        panelCadastro1.add(txtNotificacaoMinutosRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 132, 170, -1));

        jLabelDelayEnvios = new javax.swing.JLabel("Delay entre envios (seg)");
        panelCadastro1.add(jLabelDelayEnvios, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 170, -1, -1));
        txtDelayEntreEnviosSeg = new javax.swing.JTextField();
        panelCadastro1.add(txtDelayEntreEnviosSeg, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 187, 170, -1));

        // Botão de configuração do banco
        btConfiguracaoBanco.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/icons8_settings_24px.png")));
        // Wrapping the caption in html lets it break across lines inside the 240×38 button.
        btConfiguracaoBanco.setText("<html>Configuração do Banco</html>");
        btConfiguracaoBanco.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btConfiguracaoBancoActionPerformed(evt);
            }
        });
        panelCadastro1.add(btConfiguracaoBanco, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 230, 240, 38));

        jTabbedPane1.addTab("Configurações", panelCadastro1);

        // Fixed 830×470 bounds that the constructor discards when it re-adds the tab pane.
        panelCentral.add(jTabbedPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 830, 470));

        panelCentro.add(panelCentral, java.awt.BorderLayout.CENTER);

        rodape.setBackground(new java.awt.Color(241, 242, 246));
        rodape.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        rodape.setPreferredSize(new java.awt.Dimension(50, 50));
        rodape.setRoundBottomLeft(20);
        rodape.setRoundBottomRight(20);
        rodape.setLayout(new java.awt.BorderLayout());

        btGravar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/icons8_save_close_24px.png"))); // NOI18N
        btGravar.setText("Gravar");
        btGravar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btGravarActionPerformed(evt);
            }
        });
        rodape.add(btGravar, java.awt.BorderLayout.WEST);

        btFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/icons8_close_24px.png"))); // NOI18N
        btFechar.setText("Fechar");
        btFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btFecharActionPerformed(evt);
            }
        });
        rodape.add(btFechar, java.awt.BorderLayout.EAST);

        panelCentro.add(rodape, java.awt.BorderLayout.SOUTH);

        getContentPane().add(panelCentro, java.awt.BorderLayout.CENTER);

        // pack and centring produce the 873×532 layout; the constructor then resizes and moves the
        // window to the usable screen area.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Closes without saving. Instance changes already made on the WhatsApp tab stay in the shared
     * configApp, and anything persisted through gravarInstanciaConectada stays in storage.
     */
    private void btFecharActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Delegates to salvarConfiguracao, which ends the whole process after a successful save.
     */
    private void btGravarActionPerformed(java.awt.event.ActionEvent evt) {
        salvarConfiguracao();
    }

    /**
     * Loading errors are logged and shown as the exception's toString in a message box. Loading
     * stops at the failing step, so the fields after it stay empty. One such case is a
     * configuracao.ini without a CONFIGURACAO section: the null section fails on its first get.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        try {
            carregaConfiguracao();
        } catch (Exception ex) {
            log.error("Erro ao abrir janela de configuração", ex);
            JOptionPane.showMessageDialog(rootPane, ex);
        }
    }

    private void btTestarNotificacaoActionPerformed(java.awt.event.ActionEvent evt) {
        testarNotificacao();
    }

    private void btTestarNotificacaoDiariaActionPerformed(java.awt.event.ActionEvent evt) {
        testarNotificacaoDiaria();
    }

    private void btTestarNotificacaoRegistrosActionPerformed(java.awt.event.ActionEvent evt) {
        testarNotificacaoRegistros();
    }

    /**
     * Declared here rather than with the other widget fields; initComponents assigns it and
     * testarNotificacaoOS toggles it around its worker.
     */
    private javax.swing.JButton btTestarNotificacaoOS;

    // ── Teste Notificação OS ──────────────────────────────────────────────────
    private void testarNotificacaoOS() {
        String numero = JOptionPane.showInputDialog(this,
                "Informe o número para receber o teste (com DDI, ex: 5566999990000):",
                "Teste O.S. ao Cliente",
                JOptionPane.QUESTION_MESSAGE);
        // null from showInputDialog means Cancel or close and aborts. A blank answer falls back to
        // the owner's number from configApp, or stays blank when configApp is null.
        if (numero == null) return;
        if (numero.trim().isEmpty() && configApp != null) numero = configApp.getNumeroProprietario();
        // Trimmed copy, final so the worker's inner class can capture it; for example, '
        // 5566999990000 ' becomes '5566999990000'.
        final String numeroFinal = numero != null ? numero.trim() : "";

        // Created before the worker starts so that done() always has a notice to dispose.
        final javax.swing.JDialog dialogo = criarDialogEnviando("Teste O.S. ao Cliente");

        // Disabled until done(), so the same button cannot start a second test while one is
        // running.
        btTestarNotificacaoOS.setEnabled(false);
        // The worker reports through its return value. doInBackground catches every exception and
        // returns its message, or returns null after a clean send. done() runs on the event
        // thread, so it may close dialogs and show messages. get() there throws only if the
        // background step ended abnormally outside that catch, and the outer catch reports that
        // case.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                try {
                    notificarOS.enviarTesteCliente(numeroFinal);
                    return null;
                } catch (Exception e) {
                    log.error("Erro ao testar O.S.", e);
                    return e.getMessage();
                }
            }
            @Override
            protected void done() {
                // The notice is disposed and the button re-enabled before any result box appears,
                // so the result does not show up behind the sending notice and the button works
                // again even after a failure.
                dialogo.dispose();
                btTestarNotificacaoOS.setEnabled(true);
                try {
                    Object erro = get();
                    if (erro != null) {
                        JOptionPane.showMessageDialog(ViewPrincipal.this, "Erro: " + erro, "Erro", JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(ViewPrincipal.this, "Mensagem de teste de O.S. enviada para " + numeroFinal + "!");
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ViewPrincipal.this, "Erro: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        // execute comes before the notice is shown, but done() cannot run earlier: it is queued on
        // the event thread, which is busy in this handler until setVisible returns, and the
        // non-modal notice makes setVisible return at once.
        worker.execute();
        dialogo.setVisible(true);
    }

    /**
     * Opens a new ViewConfigDB on each click; whether this call blocks depends on that dialog's
     * own modality.
     */
    private void btConfiguracaoBancoActionPerformed(java.awt.event.ActionEvent evt) {
        ViewConfigDB viewConfigDB = new ViewConfigDB();
        viewConfigDB.setVisible(true);
    }

    /**
     * Two sources feed the form. REST credentials come from configuracao.ini in the working
     * directory and go into static ConstantesUtils fields; everything else comes from configApp.
     * When the file is missing, it is created from the current static values so that later starts
     * can read it.
     */
    private void carregaConfiguracao() {
        Wini wini = new Wini();
        File fileConfiguracao = new File("configuracao.ini");

        if (fileConfiguracao.exists()) {
            try {
                wini.load(fileConfiguracao);

                // wini.get returns null for a missing section. The resulting NullPointerException
                // is not an IOException, so it escapes this catch and reaches formWindowOpened.
                Profile.Section configuracao = wini.get("CONFIGURACAO");
                ConstantesUtils.USUARIO_REST = configuracao.get("USUARIO_REST");
                ConstantesUtils.SENHA_REST = configuracao.get("SENHA_REST");
            } catch (IOException e) {
                log.error("Erro ao ler a configuração do arquivo .ini", e);
            }
        } else {
            try {
                wini.put("CONFIGURACAO", "USUARIO_REST", ConstantesUtils.USUARIO_REST);
                wini.put("CONFIGURACAO", "SENHA_REST", ConstantesUtils.SENHA_REST);

                wini.store(fileConfiguracao);
            } catch (IOException e) {
                log.error("Erro ao salvar a configuração do arquivo .ini", e);
            }
        }

        // From here on the method only copies configApp into widgets; it never writes to
        // configApp.
        txtNomeFantasia.setText(configApp.getNomeFantasia());

        // Aba Dados Cadastro
        txtConfigDiasNotificarEstoque.setText(configApp.getConfigEstoqueDiasNotificar());
        // A flag shows as checked only for the exact lowercase string sim. null, 'SIM' or 'nao'
        // all leave it unchecked, which matches the sim/nao pair that salvarConfiguracao writes.
        txtNotificarAberturaCaixa.setSelected("sim".equals(configApp.getAtivarNotificacaoAberturaDeCaixa()));
        txtNotificarFechamentoCaixa.setSelected("sim".equals(configApp.getAtivarNotificacaoFechamentoDeCaixa()));
        txtNotificarSuprimento.setSelected("sim".equals(configApp.getAtivarNotificacaoSuprimento()));
        txtNotificarSangria.setSelected("sim".equals(configApp.getAtivarNotificacaoSangria()));
        txtNotificarOrcamento.setSelected("sim".equals(configApp.getAtivarNotificacaoOrcamento()));
        txtNotificarOrcamento.setSelected("sim".equals(configApp.getAtivarNotificacaoOrcamento()));
        txtNotificarVenda.setSelected("sim".equals(configApp.getAtivarNotificacaoVenda()));
        txtNotificarCancelamentoVendaOrcamento.setSelected("sim".equals(configApp.getAtivarNotificacaoCancelamentoVendaOrcamento()));
        txtNotificarEstoqueMinimo.setSelected("sim".equals(configApp.getAtivarNotificacaoEstoqueMinimo()));
        txtNotificarContaReceberVencendoVencida.setSelected("sim".equals(configApp.getAtivarNotificacaoContaReceberVencendoVencida()));
        txtNotificarContaPagarVencendoVencida.setSelected("sim".equals(configApp.getAtivarNotificacaoContaPagarVencendoVencida()));
        txtNotificarNFeNFCePendente.setSelected("sim".equals(configApp.getAtivarNotificacaoNFeNFCePendente()));
        txtNotificarNFeNFCeInutilizada.setSelected("sim".equals(configApp.getAtivarNotificacaoNFeNFCeInutilizada()));
        txtNotificarNFeNFCeCancelada.setSelected("sim".equals(configApp.getAtivarNotificacaoNFeNFCeCancelada()));
        txtNotificarOrdemDeServico.setSelected("sim".equals(configApp.getAtivarNotificacaoOrdemServico()));
        txtTelefoneEmpresa.setText(configApp.getTelefoneEmpresa() != null ? configApp.getTelefoneEmpresa() : "");
        txtNotifOSClienteCriada.setSelected("sim".equals(configApp.getAtivarNotifOSClienteCriada()));
        txtNotifOSClienteOrcamento.setSelected("sim".equals(configApp.getAtivarNotifOSClienteOrcamento()));
        txtNotifOSClienteAprovada.setSelected("sim".equals(configApp.getAtivarNotifOSClienteAprovada()));
        txtNotifOSClienteConcluida.setSelected("sim".equals(configApp.getAtivarNotifOSClienteConcluida()));
        txtNotifOSClienteCancelada.setSelected("sim".equals(configApp.getAtivarNotifOSClienteCancelada()));

        // Aba Configurações
        txtConfigEstMinimoMenorIgual.setText(configApp.getConfigEstoqueMinimoMenorIgual());
        txtConfigEstMinimoMaiorIgual.setText(configApp.getConfigEstoqueMinimoMaiorIgual());
        txtConfigDiasVencContaReceber.setText(configApp.getConfigDiasVencimentoContaReceber());
        txtConfigDiasPosVencContaReceber.setText(configApp.getConfigDiasAposVencimentoContaReceber());
        txtConfigDiasVencContaPagar.setText(configApp.getConfigDiasVencimentoContaPagar());
        txtConfigDiasPosVencContaPagar.setText(configApp.getConfigDiasAposVencimentoContaPagar());
        txtDataVerificarDados.setText(configApp.getDataVerificarDados());

        txtUrlApi.setText(configApp.getUrlApi());
        // Mascara token — nunca exibe o valor real
        txtTokenApi.setText(configApp.getTokenApi() != null && !configApp.getTokenApi().trim().isEmpty() ? "****" : "");
        txtNumeroNotificar.setText(configApp.getNumeroNotificar());
        txtNumeroProprietario.setText(configApp.getNumeroProprietario() != null ? configApp.getNumeroProprietario() : "");
        txtInstanceNameApi.setText(configApp.getInstanceNameApi());
        txtNotificacaoHorarioVarredura.setText(configApp.getHorarioVarredura());
        txtNotificacaoMinutosVarredura.setText(configApp.getMinutoVarredura());
        txtNotificacaoMinutosRegistro.setText(configApp.getMinutoRegistro());
        // Integer settings show fallbacks when unset: 3 days to search, 3 seconds between sends
        // and 10 records per batch. salvarConfiguracao uses the same numbers when parsing fails.
        txtDiasBuscarRegistros.setText(configApp.getDiasBuscarRegistros() != null ? String.valueOf(configApp.getDiasBuscarRegistros()) : "3");
        txtDelayEntreEnviosSeg.setText(configApp.getDelayEntreEnviosSeg() != null ? String.valueOf(configApp.getDelayEntreEnviosSeg()) : "3");
        txtMaxRegistrosPorLote.setText(configApp.getMaxRegistrosPorLote() != null ? String.valueOf(configApp.getMaxRegistrosPorLote()) : "10");
        txtIntervaloDeDiasNotificarContas.setText(configApp.getConfigContaRepetirDias());
    }

    /**
     * Copies every form field into configApp and persists it, then copies the billing fields into
     * the separate entity, then ends the process. Any exception stops the copy at that point,
     * shows its message and keeps the dialog open. Fields already copied stay changed in memory
     * without being saved.
     */
    private void salvarConfiguracao() {
        try {
            configApp.setNomeFantasia(txtNomeFantasia.getText().trim());

            configApp.setConfigEstoqueDiasNotificar(txtConfigDiasNotificarEstoque.getText().trim());
            configApp.setDataVerificarDados(txtDataVerificarDados.getText().trim());

            // Each radio button becomes the string sim or nao, the only two values written here;
            // carregaConfiguracao treats anything but sim as off.
            configApp.setAtivarNotificacaoAberturaDeCaixa(txtNotificarAberturaCaixa.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoFechamentoDeCaixa(txtNotificarFechamentoCaixa.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoSuprimento(txtNotificarSuprimento.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoSangria(txtNotificarSangria.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoOrcamento(txtNotificarOrcamento.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoVenda(txtNotificarVenda.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoCancelamentoVendaOrcamento(txtNotificarCancelamentoVendaOrcamento.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoEstoqueMinimo(txtNotificarEstoqueMinimo.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoContaReceberVencendoVencida(txtNotificarContaReceberVencendoVencida.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoContaPagarVencendoVencida(txtNotificarContaPagarVencendoVencida.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoNFeNFCePendente(txtNotificarNFeNFCePendente.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoNFeNFCeInutilizada(txtNotificarNFeNFCeInutilizada.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoNFeNFCeCancelada(txtNotificarNFeNFCeCancelada.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotificacaoOrdemServico(txtNotificarOrdemDeServico.isSelected() ? "sim" : "nao");
            configApp.setTelefoneEmpresa(txtTelefoneEmpresa.getText().trim());
            configApp.setAtivarNotifOSClienteCriada(txtNotifOSClienteCriada.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotifOSClienteOrcamento(txtNotifOSClienteOrcamento.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotifOSClienteAprovada(txtNotifOSClienteAprovada.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotifOSClienteConcluida(txtNotifOSClienteConcluida.isSelected() ? "sim" : "nao");
            configApp.setAtivarNotifOSClienteCancelada(txtNotifOSClienteCancelada.isSelected() ? "sim" : "nao");

            configApp.setUrlApi(txtUrlApi.getText());
            // Só persiste o token se o campo foi alterado (não contém a máscara)
            if (!"****".equals(txtTokenApi.getText().trim())) {
                // Only the untouched mask keeps the stored token. Any other text replaces it,
                // including an empty field: clearing the box and saving stores an empty token,
                // while typing a new key stores that key trimmed.
                configApp.setTokenApi(txtTokenApi.getText().trim());
            }
            configApp.setInstanceNameApi(txtInstanceNameApi.getText());
            configApp.setNumeroNotificar(txtNumeroNotificar.getText().trim());
            configApp.setNumeroProprietario(txtNumeroProprietario.getText().trim());

            configApp.setConfigEstoqueMinimoMenorIgual(txtConfigEstMinimoMenorIgual.getText().trim());
            configApp.setConfigEstoqueMinimoMaiorIgual(txtConfigEstMinimoMaiorIgual.getText().trim());
            configApp.setConfigDiasVencimentoContaReceber(txtConfigDiasVencContaReceber.getText().trim());
            configApp.setConfigDiasVencimentoContaPagar(txtConfigDiasVencContaPagar.getText().trim());
            configApp.setConfigDiasAposVencimentoContaReceber(txtConfigDiasPosVencContaReceber.getText().trim());
            configApp.setConfigDiasAposVencimentoContaPagar(txtConfigDiasPosVencContaPagar.getText().trim());

            configApp.setHorarioVarredura(txtNotificacaoHorarioVarredura.getText().trim());
            configApp.setMinutoVarredura(txtNotificacaoMinutosVarredura.getText().trim());
            configApp.setMinutoRegistro(txtNotificacaoMinutosRegistro.getText().trim());

            // Campos da task de notificação de registros
            try { configApp.setDiasBuscarRegistros(Integer.parseInt(txtDiasBuscarRegistros.getText().trim())); } catch (NumberFormatException ex) { configApp.setDiasBuscarRegistros(3); }
            // The three integer settings fall back instead of aborting the save: 'abc' or an empty
            // field gives 3, 3 and 10 respectively. Any parseable integer, negatives included, is
            // stored as typed.
            try { configApp.setDelayEntreEnviosSeg(Integer.parseInt(txtDelayEntreEnviosSeg.getText().trim())); }   catch (NumberFormatException ex) { configApp.setDelayEntreEnviosSeg(3); }
            try { configApp.setMaxRegistrosPorLote(Integer.parseInt(txtMaxRegistrosPorLote.getText().trim())); }   catch (NumberFormatException ex) { configApp.setMaxRegistrosPorLote(10); }

            configApp.setConfigContaRepetirDias(txtIntervaloDeDiasNotificarContas.getText().trim());

            // Without configAppService nothing reaches storage, but the success message and exit
            // below still run.
            if (configAppService != null) {
                configAppService.salvar(configApp);
                // Persiste configurações de cobrança automática na ConfigAppEntity
                com.galrinia.motor.model.local.ConfigAppEntity ent =
                        configAppService.buscarEntidade().orElse(new com.galrinia.motor.model.local.ConfigAppEntity());
                // The billing settings live on the stored entity, fetched after salvar has run;
                // when none exists, a fresh entity is filled. A null checkbox saves false, and
                // parseIntSafe supplies the defaults 8, 1, 7 and 3, the same numbers
                // criarPanelCobranca shows for unset values.
                ent.setCobrancaAutomaticaAtivar(chkCobrancaAtivar != null && chkCobrancaAtivar.isSelected());
                ent.setCobrancaAutomaticaHorario(parseIntSafe(txtCobrancaHorario, 8));
                ent.setCobrancaAutomaticaMinDiasAtraso(parseIntSafe(txtCobrancaMinDiasAtraso, 1));
                ent.setCobrancaAutomaticaIntervaloReenvio(parseIntSafe(txtCobrancaIntervaloReenvio, 7));
                ent.setCobrancaAutomaticaMaxTentativas(parseIntSafe(txtCobrancaMaxTentativas, 3));
                ent.setPixChave(txtCobrancaPixChave != null ? txtCobrancaPixChave.getText().trim() : null);
                ent.setCobrancaAutomaticaMsgPix(txtCobrancaMsgPix != null ? txtCobrancaMsgPix.getText().trim() : null);
                configAppService.salvarEntidade(ent);
                // Invalida o cache da EvolutionApiManager
                if (evolutionApiManager != null) evolutionApiManager.invalidarCache();
            }

            // After a successful save the process ends with status 0, taking down every window and
            // background task in it; the message tells the user to start the application again.
            JOptionPane.showMessageDialog(this, "Configuração salva com sucesso!\nSerá fechada a aplicação, abra novamente.");
            System.exit(0);
        } catch (Exception ex) {
            // Only the message is logged, without the stack trace, and the same text is shown to
            // the user.
            log.error(ex.getMessage());
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * Returns the trimmed field as an int, or the default on any exception. That covers text such
     * as '8h', an empty field and a null field alike; ' 9 ' gives 9.
     */
    private int parseIntSafe(javax.swing.JTextField txt, int defaultVal) {
        try { return Integer.parseInt(txt.getText().trim()); } catch (Exception e) { return defaultVal; }
    }

    /** Cria diálogo não modal com a mensagem "Enviando…" exibido enquanto a notificação é despachada. */
    private javax.swing.JDialog criarDialogEnviando(String titulo) {
        // Owned by this dialog, so it stays above it and is disposed with it. setVisible on it
        // returns at once, which the test methods rely on when they show it after starting their
        // worker.
        javax.swing.JDialog d = new javax.swing.JDialog(this, titulo, false);
        d.setIconImage(icone);
        javax.swing.JLabel lbl = new javax.swing.JLabel("Enviando notificação, aguarde...", SwingConstants.CENTER);
        lbl.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
        d.add(lbl);
        d.pack();
        d.setLocationRelativeTo(this);
        d.setResizable(false);
        return d;
    }

    // ── Teste Notificação Vendas ──────────────────────────────────────────────
    private void testarNotificacao() {
        // The default is read before prompting. A blank answer becomes the configured instance
        // number (getNumeroNotificar), not the owner's number that the O.S. test uses.
        final String numeroDefault = configApp != null ? configApp.getNumeroNotificar() : "";
        String numero = JOptionPane.showInputDialog(this,
                "Informe o número para receber o teste (com DDI, ex: 5566999990000):",
                "Teste de Notificação",
                JOptionPane.QUESTION_MESSAGE);
        if (numero == null) return; // cancelou
        if (numero.trim().isEmpty()) numero = numeroDefault;

        final String numeroFinal = numero != null ? numero.trim() : "";
        final javax.swing.JDialog dialogo = criarDialogEnviando("Teste de Notificação");

        btTestarNotificacao.setEnabled(false);
        // Same reporting scheme as the O.S. test: null means sent and a string is the error
        // message to show. The log records the destination before the send and success after it.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                try {
                    log.info("Enviando teste para {}", numeroFinal);
                    notificador.enviar(numeroFinal);
                    log.info("Teste enviado com sucesso.");
                    return null;
                } catch (Exception e) {
                    log.error("Erro ao enviar teste", e);
                    return e.getMessage();
                }
            }
            @Override
            protected void done() {
                dialogo.dispose();
                btTestarNotificacao.setEnabled(true);
                try {
                    Object erro = get();
                    if (erro != null) {
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Erro: " + erro, "Erro", JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Mensagem de teste enviada para " + numeroFinal + "!");
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Erro: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.execute();
        dialogo.setVisible(true);
    }

    // ── Teste Notificação Diária ──────────────────────────────────────────────
    private void testarNotificacaoDiaria() {
        String numero = JOptionPane.showInputDialog(this,
                "Informe o número para receber o teste (com DDI, ex: 5566999990000):",
                "Teste Notificação Diária",
                JOptionPane.QUESTION_MESSAGE);
        if (numero == null) return;
        // A blank answer falls back to the instance number, as in the sales test;
        // notificadorDiario.testar receives the trimmed value.
        if (numero.trim().isEmpty() && configApp != null) numero = configApp.getNumeroNotificar();
        final String numeroFinal = numero != null ? numero.trim() : "";

        final javax.swing.JDialog dialogo = criarDialogEnviando("Notificação Diária");

        // The button stays disabled until done(), where it is re-enabled together with disposing
        // the notice.
        btTestarNotificacaoDiaria.setEnabled(false);
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                try {
                    log.info("Teste notificação diária para {}", numeroFinal);
                    notificadorDiario.testar(numeroFinal);
                    return null;
                } catch (Exception e) {
                    log.error("Erro ao testar notificação diária", e);
                    return e.getMessage();
                }
            }
            @Override
            protected void done() {
                dialogo.dispose();
                btTestarNotificacaoDiaria.setEnabled(true);
                try {
                    Object erro = get();
                    if (erro != null) {
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Erro: " + erro, "Erro", JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Notificação diária executada com sucesso!");
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Erro: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.execute();
        dialogo.setVisible(true);
    }

    // ── Teste Notificação Registros ───────────────────────────────────────────
    private void testarNotificacaoRegistros() {
        String numero = JOptionPane.showInputDialog(this,
                "Informe o número para receber o teste (com DDI, ex: 5566999990000):",
                "Teste Notificação de Registros",
                JOptionPane.QUESTION_MESSAGE);
        if (numero == null) return;
        // The answer is passed exactly as typed, with no trimming and no fallback, so a blank
        // entry reaches notificadorRegistros.testar as an empty or whitespace-only string.
        final String numeroFinal = numero;

        final javax.swing.JDialog dialogo = criarDialogEnviando("Notificação de Registros");

        btTestarNotificacaoRegistros.setEnabled(false);
        // Same worker scheme as the other tests: null means success, and a returned string is the
        // error that done() shows.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                try {
                    log.info("Teste notificação de registros");
                    notificadorRegistros.testar(numeroFinal);
                    return null;
                } catch (Exception e) {
                    log.error("Erro ao testar notificação de registros", e);
                    return e.getMessage();
                }
            }
            @Override
            protected void done() {
                dialogo.dispose();
                btTestarNotificacaoRegistros.setEnabled(true);
                try {
                    Object erro = get();
                    if (erro != null) {
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Erro: " + erro, "Erro", JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Notificação de registros executada com sucesso!");
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Erro: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.execute();
        dialogo.setVisible(true);
    }

    // ── Reenviar Últimas 5 Vendas ─────────────────────────────────────────────
    private void reenviarUltimasVendas() {
        int opcao = JOptionPane.showConfirmDialog(this,
                "Reenviar as últimas 5 vendas fechadas ao WhatsApp do proprietário?",
                "Reenviar últimas 5 vendas",
                JOptionPane.YES_NO_OPTION);
        // Anything but Yes, including closing the box, aborts. No number is asked for; the count
        // is fixed at 5 both in the call and in the texts.
        if (opcao != JOptionPane.YES_OPTION) return;

        final javax.swing.JDialog dialogo = criarDialogEnviando("Reenvio das últimas 5 vendas");

        btReenviarUltimasVendas.setEnabled(false);
        // The resend runs in the background like the tests, and a failure comes back as the
        // returned message.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                try {
                    log.info("Teste reenvio das últimas 5 vendas");
                    notificadorVenda.reenviarUltimas(5);
                    return null;
                } catch (Exception e) {
                    log.error("Erro ao reenviar últimas vendas", e);
                    return e.getMessage();
                }
            }
            @Override
            protected void done() {
                dialogo.dispose();
                btReenviarUltimasVendas.setEnabled(true);
                try {
                    Object erro = get();
                    if (erro != null) {
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Erro: " + erro, "Erro", JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Últimas 5 vendas reenviadas com sucesso!");
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Erro: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.execute();
        dialogo.setVisible(true);
    }


    // ── Inicialização das novas abas ──────────────────────────────────────────

    private void initTabsAdicionais() {
        // Aba 1 — WhatsApp (URL API, token, instância, número, QR Code cliente)
        jTabbedPane1.insertTab("WhatsApp", null, criarPanelWhatsApp(), null, 1);

        // Aba 2 — Cobrança Automática
        jTabbedPane1.addTab("Cobrança Automática", criarPanelCobranca());

        // Aba 3 — Histórico de Envios
        jTabbedPane1.addTab("Histórico", criarPanelHistorico());
    }

    // ── Helpers de estado ─────────────────────────────────────────────────────

    private void aplicarEstado(EstadoWhatsApp estado, String mensagem) {
        // Single place that maps a state to the status label (prefix and colour) and to the six
        // buttons. Verificar Status stays enabled in every state. CONECTADO adds only Deslogar;
        // DESCONECTADO enables everything except Deslogar; AGUARDANDO_QR enables nothing else;
        // ERRO adds Configurar WhatsApp and Excluir; NAO_VERIFICADO adds Configurar WhatsApp. It
        // touches Swing widgets, so callers reach it from done(), invokeLater or event handlers.
        switch (estado) {
            case CONECTADO:
                lblStatusConexao.setText("Estado: [OK] " + mensagem);
                lblStatusConexao.setForeground(new java.awt.Color(39, 174, 96));
                btnVerificarStatus.setEnabled(true);
                btnObterQrCode.setEnabled(false);
                btnListarInstancias.setEnabled(false);
                btnCriarInstancia.setEnabled(false);
                btnExcluirInstancia.setEnabled(false);
                btnDeslogar.setEnabled(true);
                break;
            case DESCONECTADO:
                lblStatusConexao.setText("Estado: [X] " + mensagem);
                lblStatusConexao.setForeground(new java.awt.Color(192, 57, 43));
                btnVerificarStatus.setEnabled(true);
                btnObterQrCode.setEnabled(true);
                btnListarInstancias.setEnabled(true);
                btnCriarInstancia.setEnabled(true);
                btnExcluirInstancia.setEnabled(true);
                btnDeslogar.setEnabled(false);
                break;
            case AGUARDANDO_QR:
                lblStatusConexao.setText("Estado: [QR] " + mensagem);
                lblStatusConexao.setForeground(new java.awt.Color(230, 126, 34));
                btnVerificarStatus.setEnabled(true);
                btnObterQrCode.setEnabled(false);
                btnListarInstancias.setEnabled(false);
                btnCriarInstancia.setEnabled(false);
                btnExcluirInstancia.setEnabled(false);
                btnDeslogar.setEnabled(false);
                break;
            case ERRO:
                lblStatusConexao.setText("Estado: [!] " + mensagem);
                lblStatusConexao.setForeground(new java.awt.Color(192, 57, 43));
                btnVerificarStatus.setEnabled(true);
                btnObterQrCode.setEnabled(false);
                btnListarInstancias.setEnabled(true);
                btnCriarInstancia.setEnabled(false);
                btnExcluirInstancia.setEnabled(true);
                btnDeslogar.setEnabled(false);
                break;
            default: // NAO_VERIFICADO
                lblStatusConexao.setText("Estado: — " + mensagem);
                lblStatusConexao.setForeground(java.awt.Color.GRAY);
                btnVerificarStatus.setEnabled(true);
                btnObterQrCode.setEnabled(false);
                btnListarInstancias.setEnabled(true);
                btnCriarInstancia.setEnabled(false);
                btnExcluirInstancia.setEnabled(false);
                btnDeslogar.setEnabled(false);
                break;
        }
    }

    /** Painel de conexão WhatsApp: API, QR Code, Verificar Status, Obter QR Code, Criar, Excluir */
    private JPanel criarPanelWhatsApp() {
        // Builds the WhatsApp tab: on the left the API URL and token fields, the instance and
        // number captions, the status label and the action buttons; on the right the QR image. It
        // ends by scheduling the startup check that picks the first state.
        JPanel p = new JPanel(new java.awt.BorderLayout(20, 10));
        p.setBackground(java.awt.Color.WHITE);
        p.setBorder(BorderFactory.createEmptyBorder(18, 18, 18, 18));

        // ── Coluna esquerda: configuração + botões ──────────────────────────
        JPanel left = new JPanel();
        // A vertical BoxLayout stacks captions, fields and spacer struts. Each child is
        // left-aligned, text fields get a 28-pixel maximum height so they do not stretch
        // vertically, and the column asks for 380 pixels of width.
        left.setLayout(new javax.swing.BoxLayout(left, javax.swing.BoxLayout.Y_AXIS));
        left.setBackground(java.awt.Color.WHITE);
        left.setPreferredSize(new java.awt.Dimension(380, 0));

        // URL da API
        JLabel capUrlApi = new JLabel("URL da API Evolution");
        capUrlApi.setFont(new java.awt.Font("Segoe UI Semibold", java.awt.Font.PLAIN, 12));
        capUrlApi.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        left.add(capUrlApi);
        left.add(javax.swing.Box.createVerticalStrut(3));
        // txtUrlApi and txtTokenApi are created in initComponents but placed only here, so this
        // tab is where the user edits them. Their values are loaded and saved with the rest of the
        // form.
        txtUrlApi.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        txtUrlApi.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 28));
        txtUrlApi.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
        left.add(txtUrlApi);
        left.add(javax.swing.Box.createVerticalStrut(10));

        // Token
        JLabel capToken = new JLabel("Token (API Key)");
        capToken.setFont(new java.awt.Font("Segoe UI Semibold", java.awt.Font.PLAIN, 12));
        capToken.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        left.add(capToken);
        left.add(javax.swing.Box.createVerticalStrut(3));
        txtTokenApi.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        txtTokenApi.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 28));
        txtTokenApi.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
        left.add(txtTokenApi);
        left.add(javax.swing.Box.createVerticalStrut(14));

        // Separador
        javax.swing.JSeparator sepApi = new javax.swing.JSeparator();
        sepApi.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        sepApi.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 1));
        left.add(sepApi);
        left.add(javax.swing.Box.createVerticalStrut(14));

        // Instância + número
        JLabel capInstancia = new JLabel("Instância configurada:");
        capInstancia.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        capInstancia.setForeground(java.awt.Color.GRAY);
        capInstancia.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        left.add(capInstancia);
        left.add(javax.swing.Box.createVerticalStrut(2));

        // Local label captured by every button lambda and passed down to the instance methods,
        // which rewrite it through adotarInstancia. Its initial text is the configured name or a
        // dash; the number label below is set once at build time.
        JLabel lblInstancia = new JLabel(configApp != null && configApp.getInstanceNameApi() != null ? configApp.getInstanceNameApi() : "—");
        lblInstancia.setFont(new java.awt.Font("Segoe UI Semibold", java.awt.Font.PLAIN, 16));
        lblInstancia.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        left.add(lblInstancia);
        left.add(javax.swing.Box.createVerticalStrut(8));

        JLabel capTelefone = new JLabel("Número configurado:");
        capTelefone.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        capTelefone.setForeground(java.awt.Color.GRAY);
        capTelefone.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        left.add(capTelefone);
        left.add(javax.swing.Box.createVerticalStrut(2));

        String numExibir = configApp != null && configApp.getNumeroNotificar() != null ? configApp.getNumeroNotificar() : "—";
        JLabel lblTelefone = new JLabel(numExibir);
        lblTelefone.setFont(new java.awt.Font("Segoe UI Semibold", java.awt.Font.PLAIN, 15));
        lblTelefone.setForeground(new java.awt.Color(37, 137, 87));
        lblTelefone.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        left.add(lblTelefone);
        left.add(javax.swing.Box.createVerticalStrut(8));

        // Status
        lblStatusConexao = new JLabel("Estado: —");
        lblStatusConexao.setFont(new java.awt.Font("Segoe UI Semibold", java.awt.Font.PLAIN, 14));
        lblStatusConexao.setForeground(java.awt.Color.GRAY);
        lblStatusConexao.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        left.add(lblStatusConexao);
        left.add(javax.swing.Box.createVerticalStrut(22));

        // Grade de botões: 3 linhas x 2 colunas
        JPanel grid = new JPanel(new java.awt.GridLayout(3, 2, 10, 10));
        grid.setBackground(java.awt.Color.WHITE);
        grid.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        grid.setMaximumSize(new java.awt.Dimension(340, 140));

        // btn's position arguments are zero because the grid layout sets each button's bounds, so
        // only colour and caption matter. Each button is kept in a field so that aplicarEstado can
        // switch it.
        btnVerificarStatus = btn("Verificar Status", new java.awt.Color(52, 152, 219), 0, 0, 0, 38);
        btnVerificarStatus.addActionListener(e -> verificarStatusWhatsApp(lblInstancia));
        grid.add(btnVerificarStatus);

        btnObterQrCode = btn("Obter QR Code", new java.awt.Color(39, 174, 96), 0, 0, 0, 38);
        btnObterQrCode.addActionListener(e -> obterQrCode(lblInstancia));
        grid.add(btnObterQrCode);

        btnListarInstancias = btn("Configurar WhatsApp", new java.awt.Color(37, 130, 80), 0, 0, 0, 38);
        // The button captioned Configurar WhatsApp is the field btnListarInstancias, and it opens
        // the instance wizard.
        btnListarInstancias.addActionListener(e -> abrirWizardInstancia(lblInstancia));
        grid.add(btnListarInstancias);

        btnCriarInstancia = btn("Criar Instância (Manual)", new java.awt.Color(230, 126, 34), 0, 0, 0, 38);
        btnCriarInstancia.addActionListener(e -> criarInstancia());
        grid.add(btnCriarInstancia);

        btnExcluirInstancia = btn("Excluir Instância", new java.awt.Color(120, 40, 31), 0, 0, 0, 38);
        btnExcluirInstancia.addActionListener(e -> excluirInstancia());
        grid.add(btnExcluirInstancia);

        btnDeslogar = btn("Deslogar", new java.awt.Color(192, 57, 43), 0, 0, 0, 38);
        btnDeslogar.addActionListener(e -> deslogarInstancia(lblInstancia));
        grid.add(btnDeslogar);
        grid.add(new javax.swing.JLabel()); // célula vazia

        left.add(grid);
        left.add(javax.swing.Box.createVerticalStrut(18));

        // Nota de ajuda
        JLabel dica = new JLabel("<html><i>Dica: preencha a URL e o Token acima, salve, e então clique em<br>'Detectar por Número' para adotar a instância automaticamente.</i></html>");
        dica.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        dica.setForeground(new java.awt.Color(120, 120, 120));
        dica.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        left.add(dica);

        p.add(left, java.awt.BorderLayout.WEST);

        // ── Coluna direita: QR Code ──────────────────────────────────────────
        JPanel right = new JPanel(new java.awt.BorderLayout(0, 6));
        right.setBackground(java.awt.Color.WHITE);

        JLabel capQr = new JLabel("QR Code:", JLabel.CENTER);
        capQr.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        capQr.setForeground(java.awt.Color.GRAY);
        right.add(capQr, java.awt.BorderLayout.NORTH);

        // Shows either a caption or the decoded QR image. obterQrCode and deslogarInstancia switch
        // between the two, clearing the icon whenever they set text.
        lblQrCode = new JLabel("(clique em 'Obter QR Code')", JLabel.CENTER);
        lblQrCode.setBorder(BorderFactory.createLineBorder(new java.awt.Color(200, 200, 200)));
        lblQrCode.setFont(new java.awt.Font("Segoe UI", java.awt.Font.ITALIC, 12));
        lblQrCode.setForeground(java.awt.Color.GRAY);
        right.add(lblQrCode, java.awt.BorderLayout.CENTER);

        p.add(right, java.awt.BorderLayout.CENTER);

        // ── Ação inicial (invokeLater garante processamento após Swing inicializar) ──
        SwingUtilities.invokeLater(() -> {
            // 1. Estado salvo no banco tem prioridade (sem chamada à API)
            String statusH2 = configApp != null ? configApp.getStatusInstancia() : null;
            String nomeH2   = configApp != null ? configApp.getInstanceNameApi() : null;
            boolean temNome = nomeH2 != null && !nomeH2.trim().isEmpty();

            // The startup check runs through invokeLater, after the constructor has finished
            // assembling the dialog. A saved status wins without any network call: CONECTADA or
            // DESCONECTADA, compared ignoring case, together with a non-blank instance name,
            // adopts that name and sets the matching state.
            if ("CONECTADA".equalsIgnoreCase(statusH2) && temNome) {
                adotarInstancia(nomeH2, lblInstancia);
                aplicarEstado(EstadoWhatsApp.CONECTADO, "Conectado");
            } else if ("DESCONECTADA".equalsIgnoreCase(statusH2) && temNome) {
                adotarInstancia(nomeH2, lblInstancia);
                aplicarEstado(EstadoWhatsApp.DESCONECTADO, "Desconectado — clique em Verificar Status");
            } else {
                // 2. Sem estado salvo — detecta automaticamente se a API estiver configurada
                boolean temApi = configApp != null
                        && configApp.getUrlApi() != null && !configApp.getUrlApi().trim().isEmpty()
                        && configApp.getTokenApi() != null && !configApp.getTokenApi().trim().isEmpty()
                        && configApp.getNumeroNotificar() != null && !configApp.getNumeroNotificar().trim().isEmpty();

                // With no usable saved status, detection runs only when the URL, token and
                // instance number are all non-blank and the manager exists. Otherwise the tab
                // waits in NAO_VERIFICADO for a manual status check.
                if (temApi && evolutionApiManager != null) {
                    aplicarEstado(EstadoWhatsApp.NAO_VERIFICADO, "Detectando instância automaticamente...");
                    autoDetectarEVerificar(lblInstancia);
                } else {
                    aplicarEstado(EstadoWhatsApp.NAO_VERIFICADO, "clique em Verificar Status");
                }
            }
        });

        return p;
    }

    /**
     * Manual status check. Without a configured instance name it goes straight to detection by
     * number. Otherwise it asks the server for that instance's connection state in the background
     * and chooses the next state from the answer.
     */
    private void verificarStatusWhatsApp(JLabel lblInstancia) {
        final String instancia = configApp != null ? configApp.getInstanceNameApi() : "";
        if (instancia == null || instancia.trim().isEmpty()) {
            // Sem instância configurada — detecta automaticamente
            aplicarEstado(EstadoWhatsApp.ERRO, "Buscando instância pelo número...");
            autoDetectarEVerificar(lblInstancia);
            return;
        }
        // Disabled during the request and re-enabled in done(); aplicarEstado keeps it enabled in
        // every state anyway.
        btnVerificarStatus.setEnabled(false);
        new SwingWorker<com.galrinia.motor.integracao.dto.retorno.ConnectionStateResponse, Void>() {
            @Override protected com.galrinia.motor.integracao.dto.retorno.ConnectionStateResponse doInBackground() {
                // A missing manager yields null, which done() treats as an unknown state and turns
                // into a detection run.
                return evolutionApiManager != null ? evolutionApiManager.verificarEstado(instancia) : null;
            }
            @Override protected void done() {
                btnVerificarStatus.setEnabled(true);
                try {
                    com.galrinia.motor.integracao.dto.retorno.ConnectionStateResponse r = get();
                    // Connected: the name in the response is used when present and non-blank,
                    // otherwise the configured one. The chosen name is adopted in memory and
                    // persisted with status CONECTADA.
                    if (r != null && r.isConnected()) {
                        String instDaResposta = r.getInstance() != null ? r.getInstance().getInstanceName() : null;
                        String inst = (instDaResposta != null && !instDaResposta.trim().isEmpty()) ? instDaResposta : instancia;
                        adotarInstancia(inst, lblInstancia);
                        gravarInstanciaConectada(inst, null, "CONECTADA");
                        aplicarEstado(EstadoWhatsApp.CONECTADO, "Conectado");
                        log.info("Instância conectada e salva no banco: {}", inst);
                    } else {
                        // Not connected: an empty, 'desconhecido' or 'unknown' state (case
                        // ignored) means the instance is not known, so detection by number runs.
                        // Any other state text is shown verbatim under DESCONECTADO. This branch
                        // does not change the saved status.
                        String estado = r != null && r.getState() != null ? r.getState() : "";
                        boolean semRetorno = estado.isEmpty()
                                || "desconhecido".equalsIgnoreCase(estado)
                                || "unknown".equalsIgnoreCase(estado);
                        if (semRetorno) {
                            // Estado desconhecido — re-detecta a instância pelo número
                            aplicarEstado(EstadoWhatsApp.ERRO, "Instância não encontrada. Buscando pelo número...");
                            autoDetectarEVerificar(lblInstancia);
                        } else {
                            aplicarEstado(EstadoWhatsApp.DESCONECTADO, estado);
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions from the request arrive here wrapped by get(). The log keeps the
                    // stack trace, and the label points the user at the URL and API key.
                    log.error("Erro ao verificar status WhatsApp: {}", ex.getMessage(), ex);
                    aplicarEstado(EstadoWhatsApp.ERRO, "Erro de comunicação — verifique URL e API Key.");
                }
            }
        }.execute();
    }

    /**
     * Lista todas as instâncias e procura a PRIMEIRA com o número configurado.
     * Se encontrar: adota a instância, grava o status listado e atualiza a tela.
     * Se não houver nenhuma instância no servidor: pede para criar automaticamente.
     * Se houver instâncias, mas nenhuma do número configurado: informa sem criar.
     */
    private void autoDetectarEVerificar(JLabel lblInstancia) {
        new SwingWorker<java.util.List<FetchInstanceResponse>, Void>() {
            @Override protected java.util.List<FetchInstanceResponse> doInBackground() {
                // A missing manager gives an empty list, which takes the 'no instance on the
                // server' branch below. A null list from the manager is read as the server being
                // unreachable.
                return evolutionApiManager != null ? evolutionApiManager.listarInstancias() : java.util.Collections.emptyList();
            }
            @Override protected void done() {
                try {
                    java.util.List<FetchInstanceResponse> lista = get();

                    if (lista == null) {
                        aplicarEstado(EstadoWhatsApp.ERRO, "Servidor Evolution indisponível. Tente novamente.");
                        return;
                    }

                    String numConfig = configApp != null ? configApp.getNumeroNotificar() : null;
                    FetchInstanceResponse encontrada = buscarInstanciaPorNumero(lista, numConfig);

                    if (encontrada != null) {
                        // Instância do número configurado encontrada — adota e grava o status
                        boolean conectada = "open".equalsIgnoreCase(encontrada.getStatus())
                                || "connected".equalsIgnoreCase(encontrada.getStatus());
                        // Server status open or connected (case ignored) counts as connected. Any
                        // other value is persisted as DESCONECTADA and shown after 'Desconectado:
                        // '. Both the name and the owner JID from the listing are saved.
                        String statusInstancia = conectada ? "CONECTADA" : "DESCONECTADA";
                        adotarInstancia(encontrada.getInstanceName(), lblInstancia);
                        gravarInstanciaConectada(encontrada.getInstanceName(), encontrada.getOwnerJid(), statusInstancia);
                        aplicarEstado(conectada ? EstadoWhatsApp.CONECTADO : EstadoWhatsApp.DESCONECTADO,
                                conectada ? "Conectado" : "Desconectado: " + encontrada.getStatus());

                    } else if (!lista.isEmpty()) {
                        // Instâncias existem mas nenhuma é do número configurado
                        aplicarEstado(EstadoWhatsApp.ERRO, "Número não encontrado. Use 'Detectar por Número'.");
                        // Instances exist but none matches by owner number or name prefix. The tab
                        // stays in ERRO, and nothing is created or adopted.
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Nenhuma instância com o número " + numConfig + " foi encontrada.\n\n" +
                                "Use o botão 'Detectar por Número' para criar ou selecionar manualmente.",
                                "Instância não encontrada", JOptionPane.WARNING_MESSAGE);

                    } else {
                        // Servidor sem nenhuma instância — pede para criar automaticamente
                        String nomeNovo = gerarNomeInstancia();
                        // Empty server: the proposed name is generated before asking, so the
                        // dialog shows exactly the name that criarInstanciaAutomatica will use.
                        // Declining leaves the ERRO state.
                        aplicarEstado(EstadoWhatsApp.ERRO, "Nenhuma instância no servidor.");
                        int resp = JOptionPane.showConfirmDialog(ViewPrincipal.this,
                                "Nenhuma instância existe no servidor Evolution.\n\nCriar automaticamente:\n" + nomeNovo + " ?",
                                "Criar instância", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (resp == JOptionPane.YES_OPTION) {
                            criarInstanciaAutomatica(nomeNovo, lblInstancia);
                        }
                    }
                } catch (Exception ex) {
                    log.error("autoDetectarEVerificar erro: {}", ex.getMessage(), ex);
                    aplicarEstado(EstadoWhatsApp.ERRO, "Erro ao listar instâncias — " + ex.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Fetches a QR code for the configured instance and shows it scaled. The name is sent as
     * configured, even when empty. The button is not re-enabled here, and both outcome states keep
     * it disabled, so a later transition to DESCONECTADO is what turns it back on.
     */
    private void obterQrCode(JLabel lblInstancia) {
        final String instancia = configApp != null ? configApp.getInstanceNameApi() : "";
        btnObterQrCode.setEnabled(false);
        new SwingWorker<com.galrinia.motor.integracao.dto.retorno.ConnectQrResponse, Void>() {
            @Override protected com.galrinia.motor.integracao.dto.retorno.ConnectQrResponse doInBackground() {
                return evolutionApiManager != null ? evolutionApiManager.obterQrCode(instancia) : null;
            }
            @Override protected void done() {
                try {
                    com.galrinia.motor.integracao.dto.retorno.ConnectQrResponse r = get();
                    if (r != null && r.getBase64() != null) {
                        // Remove prefixo data:image/... se presente
                        String b64 = r.getBase64().replaceAll("^data:image/[^;]+;base64,", "");
                        // The regex drops a data-URI header such as 'data:image/png;base64,' so
                        // only the Base64 payload reaches the decoder. Invalid Base64 makes decode
                        // throw IllegalArgumentException, which the catch below handles like any
                        // other failure.
                        byte[] bytes = java.util.Base64.getDecoder().decode(b64);
                        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(
                                new java.io.ByteArrayInputStream(bytes));
                        if (img != null) {
                            // SCALE_SMOOTH resizes to a fixed 380×380 square whatever the decoded
                            // size, and the caption text is cleared so that only the image shows.
                            java.awt.Image scaled = img.getScaledInstance(380, 380, java.awt.Image.SCALE_SMOOTH);
                            lblQrCode.setIcon(new javax.swing.ImageIcon(scaled));
                            lblQrCode.setText(null);
                            aplicarEstado(EstadoWhatsApp.AGUARDANDO_QR, "Aponte o WhatsApp para o QR Code");
                        } else {
                            // A payload that ImageIO cannot read as an image is turned into an
                            // exception, so it shares the error branch and its messages.
                            throw new java.io.IOException("QR Code recebido não é uma imagem");
                        }
                    } else {
                        // A response without Base64, or no response at all, clears the image and
                        // moves to ERRO.
                        lblQrCode.setIcon(null);
                        lblQrCode.setText("QR Code não disponível — instância pode já estar conectada.");
                        aplicarEstado(EstadoWhatsApp.ERRO, "QR Code não disponível. Verifique a instância.");
                    }
                } catch (Exception ex) {
                    log.error("Erro ao obter QR Code: {}", ex.getMessage(), ex);
                    lblQrCode.setIcon(null);
                    lblQrCode.setText("Erro ao carregar QR Code.");
                    aplicarEstado(EstadoWhatsApp.ERRO, "Erro ao obter QR Code — " + ex.getMessage());
                }
            }
        }.execute();
    }

    /**
     * The wizard reports the chosen instance through a (name, status) callback. invokeLater moves
     * the adoption, persistence and state change onto the event thread, whichever thread the
     * callback comes from. Status open or connected persists CONECTADA; anything else persists
     * DESCONECTADA with a prompt to verify.
     */
    private void abrirWizardInstancia(JLabel lblInstancia) {
        InstanciaWizardDialog wizard = new InstanciaWizardDialog(this, evolutionApiManager,
                (nome, status) -> {
                    SwingUtilities.invokeLater(() -> {
                        boolean conectada = "open".equalsIgnoreCase(status) || "connected".equalsIgnoreCase(status);
                        adotarInstancia(nome, lblInstancia);
                        gravarInstanciaConectada(nome, null, conectada ? "CONECTADA" : "DESCONECTADA");
                        aplicarEstado(conectada ? EstadoWhatsApp.CONECTADO : EstadoWhatsApp.DESCONECTADO,
                                conectada ? "Conectado" : "Instancia adotada — clique em Verificar Status");
                    });
                });
        wizard.setVisible(true);
    }

    /**
     * Detection driven by a number the user types; a blank answer falls back to the configured
     * instance number, and Cancel aborts. Unlike autoDetectarEVerificar, a miss among existing
     * instances lets the user pick one or create a new one.
     */
    private void detectarInstanciaPorNumero(JLabel lblInstancia) {
        String numeroDigitado = JOptionPane.showInputDialog(this,
                "Informe o número WhatsApp da instância (com DDI, ex: 5566999999999):",
                "Detectar por Número",
                JOptionPane.QUESTION_MESSAGE);
        if (numeroDigitado == null) return;
        final String numeroBusca = numeroDigitado.trim().isEmpty()
                ? (configApp != null ? configApp.getNumeroNotificar() : "")
                : numeroDigitado.trim();

        btnListarInstancias.setEnabled(false);
        new SwingWorker<java.util.List<FetchInstanceResponse>, Void>() {
            @Override protected java.util.List<FetchInstanceResponse> doInBackground() {
                return evolutionApiManager != null ? evolutionApiManager.listarInstancias() : java.util.Collections.emptyList();
            }
            @Override protected void done() {
                btnListarInstancias.setEnabled(true);
                try {
                    java.util.List<FetchInstanceResponse> lista = get();

                    // ── Servidor inacessível ──────────────────────────────
                    if (lista == null) {
                        aplicarEstado(EstadoWhatsApp.ERRO, "Servidor Evolution indisponível. Tente novamente.");
                        return;
                    }

                    String numConfig = numeroBusca;
                    // Same matching rules as the automatic path. A match is adopted, persisted
                    // with its owner JID and confirmed in a message box.
                    FetchInstanceResponse detectada = buscarInstanciaPorNumero(lista, numConfig);

                    if (detectada != null) {
                        boolean conectada = "open".equalsIgnoreCase(detectada.getStatus())
                                || "connected".equalsIgnoreCase(detectada.getStatus());
                        String statusInstancia = conectada ? "CONECTADA" : "DESCONECTADA";
                        adotarInstancia(detectada.getInstanceName(), lblInstancia);
                        gravarInstanciaConectada(detectada.getInstanceName(), detectada.getOwnerJid(), statusInstancia);
                        aplicarEstado(conectada ? EstadoWhatsApp.CONECTADO : EstadoWhatsApp.DESCONECTADO,
                                conectada ? "Conectado" : detectada.getStatus());
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Instância detectada e salva!\n\nInstância: " + detectada.getInstanceName()
                                + "\nStatus: " + detectada.getStatus(),
                                "Instância detectada", JOptionPane.INFORMATION_MESSAGE);

                    } else if (lista != null && !lista.isEmpty()) {
                        // ── Instâncias existem mas número não encontrado ──
                        String numLimpo = numConfig != null ? numConfig.replaceAll("[^0-9]", "") : "";
                        // Each choice reads 'name [status]', followed by ' | ' and the owner
                        // number without its '@s.whatsapp.net' suffix when known, e.g.
                        // '90000_SOFTZAP_3F9A1 [open] | 5566999990000'. numLimpo only feeds the
                        // message text.
                        String[] opcoes = lista.stream()
                                .map(i -> i.getInstanceName() + " [" + i.getStatus() + "]"
                                        + (i.getOwnerJid() != null ? " | " + i.getOwnerJid().replace("@s.whatsapp.net", "") : ""))
                                .toArray(String[]::new);

                        Object[] botoes = {"Selecionar da lista", "Criar nova instância", "Cancelar"};
                        int escolha = JOptionPane.showOptionDialog(ViewPrincipal.this,
                                "Número '" + numLimpo + "' não encontrado nas instâncias existentes.\n\n"
                                + "O que deseja fazer?",
                                "Instância não encontrada", JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, botoes, botoes[0]);

                        // showOptionDialog returns the index of the pressed button (0 to 2), or -1
                        // when the box is closed. Only 0 and 1 act, so Cancel and closing both do
                        // nothing.
                        if (escolha == 0) {
                            // Escolher manualmente da lista
                            String sel = (String) JOptionPane.showInputDialog(ViewPrincipal.this,
                                    "Selecione a instância para adotar:",
                                    "Selecionar Instância",
                                    JOptionPane.QUESTION_MESSAGE,
                                    null, opcoes, opcoes[0]);
                            if (sel != null) {
                                // The name is everything before the first ' [', so
                                // '90000_SOFTZAP_3F9A1 [open] | …' gives '90000_SOFTZAP_3F9A1'.
                                // The pick is adopted in memory only and left unverified; nothing
                                // is persisted here.
                                String nome = sel.split(" \\[")[0];
                                adotarInstancia(nome, lblInstancia);
                                aplicarEstado(EstadoWhatsApp.NAO_VERIFICADO, "clique em Verificar Status");
                                JOptionPane.showMessageDialog(ViewPrincipal.this,
                                        "Instância '" + nome + "' adotada.\nClique em Gravar e depois Verificar Status.",
                                        "Adotada", JOptionPane.INFORMATION_MESSAGE);
                            }

                        } else if (escolha == 1) {
                            // Criar nova instância automaticamente
                            criarInstanciaAutomatica(gerarNomeInstancia(), lblInstancia);
                        }

                    } else {
                        // ── Servidor sem nenhuma instância — oferece criar automaticamente
                        String nomeNovo = gerarNomeInstancia();
                        int resp = JOptionPane.showConfirmDialog(ViewPrincipal.this,
                                "Nenhuma instância existe no servidor Evolution.\n\n"
                                + "Criar automaticamente a instância:\n" + nomeNovo + " ?",
                                "Criar instância",
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (resp == JOptionPane.YES_OPTION) {
                            criarInstanciaAutomatica(nomeNovo, lblInstancia);
                        }
                    }

                } catch (Exception ex) {
                    log.error("Erro ao detectar instância: {}", ex.getMessage(), ex);
                    aplicarEstado(EstadoWhatsApp.ERRO, "Erro ao acessar servidor Evolution — " + ex.getMessage());
                    JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Erro ao buscar instâncias:\n" + ex.getMessage(),
                            "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
        }.execute();
    }

    /** Cria instância sem confirmação e adota na tela. */
    private void criarInstanciaAutomatica(String nome, JLabel lblInstancia) {
        // The NAO_VERIFICADO state is set first, on the event thread, so the label shows progress
        // while the request runs in the background.
        aplicarEstado(EstadoWhatsApp.NAO_VERIFICADO, "Criando instância " + nome + "...");
        new SwingWorker<Void, Void>() {
            @Override protected Void doInBackground() {
                if (evolutionApiManager != null) evolutionApiManager.criarInstancia(nome);
                return null;
            }
            @Override protected void done() {
                try {
                    get();
                    // Reached only when get() did not throw, meaning the create call returned
                    // normally. The new name is adopted in memory and the tab moves to
                    // DESCONECTADO, so Obter QR Code becomes available. Nothing is persisted here,
                    // hence the reminder to click Gravar.
                    adotarInstancia(nome, lblInstancia);
                    aplicarEstado(EstadoWhatsApp.DESCONECTADO, "Instância criada — clique em Obter QR Code");
                    JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "✅ Instância '" + nome + "' criada com sucesso!\n\n"
                            + "Clique em 'Obter QR Code' para conectar o WhatsApp.\n"
                            + "Lembre de clicar em Gravar.",
                            "Instância criada", JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    log.error("Erro ao criar instância automática: {}", ex.getMessage(), ex);
                    aplicarEstado(EstadoWhatsApp.ERRO, "Erro ao criar instância — " + ex.getMessage());
                    JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Erro ao criar instância:\n" + ex.getMessage(),
                            "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
        }.execute();
    }

    /** Gera nome no padrão: últimos5_SOFTZAP_UID5 */
    private String gerarNomeInstancia() {
        // Digits of the instance number, or '00000' when none is configured.
        String numero = configApp != null && configApp.getNumeroNotificar() != null
                ? configApp.getNumeroNotificar().replaceAll("[^0-9]", "") : "00000";
        // Last five digits, or all of them when there are fewer: '5566999990000' gives '90000'.
        // buscarInstanciaPorNumero later matches names by this same prefix.
        String numPart = numero.length() >= 5 ? numero.substring(numero.length() - 5) : numero;
        // Five upper-case hex characters from a random UUID, so two names for the same number
        // differ, e.g. '90000_SOFTZAP_3F9A1'. The name is not checked against the server for
        // uniqueness.
        String uid = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 5).toUpperCase();
        return numPart + "_SOFTZAP_" + uid;
    }

    /**
     * Define a instância como nome adotado: atualiza o ConfigApp em memória,
     * o campo txtInstanceNameApi (para que ao gravar salve corretamente) e o rótulo na tela.
     * NÃO persiste — use gravarInstanciaConectada para persistir.
     */
    private void adotarInstancia(String nomeInstancia, JLabel lblInstancia) {
        if (configApp != null) configApp.setInstanceNameApi(nomeInstancia);
        if (txtInstanceNameApi != null) txtInstanceNameApi.setText(nomeInstancia);
        if (lblInstancia != null) lblInstancia.setText(nomeInstancia);
    }

    /**
     * Persiste nome da instância, ownerJid e status no banco cliente.
     */
    private void gravarInstanciaConectada(String nomeInstancia, String ownerJid, String status) {
        // In memory, a null name or owner leaves the previous value, while the status is always
        // replaced. The service call receives all three arguments unchanged, nulls included, and
        // the log line records what was requested.
        if (configApp != null) {
            if (nomeInstancia != null) configApp.setInstanceNameApi(nomeInstancia);
            if (ownerJid != null) configApp.setOwnerJid(ownerJid);
            configApp.setStatusInstancia(status);
        }
        if (configAppService != null) {
            configAppService.salvarStatusInstancia(nomeInstancia, ownerJid, status);
        }
        log.info("Instância gravada: nome={} owner={} status={}", nomeInstancia, ownerJid, status);
    }

    /** Marca a instância atual como desconectada e atualiza a tela. */
    public void marcarInstanciaDesconectada() {
        // Public entry point for code outside this dialog. Persistence runs on the caller's thread
        // and only the widget update is posted to the event thread, so this may be called from a
        // background task.
        String inst = configApp != null ? configApp.getInstanceNameApi() : null;
        gravarInstanciaConectada(inst, null, "DESCONECTADA");
        SwingUtilities.invokeLater(() ->
                aplicarEstado(EstadoWhatsApp.DESCONECTADO, "Sessão expirada — reconecte o WhatsApp"));
    }

    /**
     * Busca instância pelo número WhatsApp.
     * Estratégia:
     * 1. Tenta pelo ownerJid (match exato, sufixo, e tolerante ao nono dígito).
     * 2. Tenta pelo sufixo de 5 dígitos do nome da instância (padrão SOFTZAP).
     */
    private com.galrinia.motor.integracao.dto.retorno.FetchInstanceResponse buscarInstanciaPorNumero(
            java.util.List<FetchInstanceResponse> lista, String numero) {
        // Returns the first instance in list order that matches, or null; a blank number never
        // matches. The list must be non-null, which both callers check first. Example: '+55 (66)
        // 99999-0000' becomes n='5566999990000', and since it has 13 digits with a 9 at index 4,
        // nSemNono='556699990000'.
        if (numero == null || numero.trim().isEmpty()) return null;
        String n = numero.replaceAll("[^0-9]", ""); // só dígitos
        String nSemNono = semNonoDigito(n);

        // 1) correspondência pelo ownerJid
        for (FetchInstanceResponse inst : lista) {
            if (inst.getOwnerJid() == null) continue;
            String owner = inst.getOwnerJid().replaceAll("[^0-9]", "");
            String ownerSemNono = semNonoDigito(owner);
            if (numerosCorrespondem(n, owner) || numerosCorrespondem(nSemNono, owner)
                    || numerosCorrespondem(n, ownerSemNono) || numerosCorrespondem(nSemNono, ownerSemNono))
                return inst;
        }

        // 2) fallback pelo sufixo de 5 dígitos no nome da instância (_SOFTZAP_)
        String sufixo5 = n.length() >= 5 ? n.substring(n.length() - 5) : n;
        // Pass 2 relies on names built by gerarNomeInstancia or criarInstancia: the text before
        // '_SOFTZAP_' must equal the last five digits. For '5566999990000' both suffixes are
        // '90000', so '90000_SOFTZAP_3F9A1' matches.
        String sufixo5SemNono = nSemNono.length() >= 5 ? nSemNono.substring(nSemNono.length() - 5) : nSemNono;
        for (FetchInstanceResponse inst : lista) {
            String instName = inst.getInstanceName();
            if (instName == null || !instName.contains("_SOFTZAP_")) continue;
            String prefix = instName.split("_SOFTZAP_")[0];
            if (prefix.equals(sufixo5) || prefix.equals(sufixo5SemNono))
                return inst;
        }
        return null;
    }

    /**
     * Pede confirmação ao usuário exigindo que ele digite CONFIRMAR para prosseguir.
     * Type-to-confirm — evita cliques acidentais em operações destrutivas.
     *
     * @param titulo      Título do diálogo
     * @param mensagemHtml Mensagem em HTML exibida acima do campo
     * @return true somente se o usuário clicou OK e digitou "CONFIRMAR" (sem diferenciar maiúsculas)
     */
    private boolean confirmarComCaptcha(String titulo, String mensagemHtml) {
        javax.swing.JPanel painel = new javax.swing.JPanel(
                new java.awt.BorderLayout(0, 10));
        painel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));

        javax.swing.JLabel lbl = new javax.swing.JLabel("<html><body style='width:340px'>" + mensagemHtml + "</body></html>");
        lbl.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 13));
        painel.add(lbl, java.awt.BorderLayout.NORTH);

        javax.swing.JTextField campo = new javax.swing.JTextField(20);
        campo.setFont(new java.awt.Font("Segoe UI Semibold", java.awt.Font.PLAIN, 14));
        campo.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        painel.add(campo, java.awt.BorderLayout.CENTER);

        int res = JOptionPane.showConfirmDialog(this, painel, titulo,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        // Cancel, closing the box or any other text returns false. The comparison trims and
        // upper-cases the input, so ' confirmar ' passes.
        return res == JOptionPane.OK_OPTION
                && "CONFIRMAR".equals(campo.getText().trim().toUpperCase());
    }

    /** Compara dois números: igual, ou um é sufixo do outro. */
    private boolean numerosCorrespondem(String a, String b) {
        // Empty strings never match, which stops an empty digit string from matching every owner.
        // Otherwise a suffix in either direction counts: '66999990000' and '5566999990000' match,
        // as do identical numbers.
        if (a.isEmpty() || b.isEmpty()) return false;
        return a.endsWith(b) || b.endsWith(a);
    }

    /**
     * Remove o nono dígito móvel de números brasileiros.
     * Com DDI (13 dígitos): 55 + DDD(2) + 9 + 8 dígitos. Ex: 5566999990000 → 556699990000
     * Sem DDI (11 dígitos): DDD(2) + 9 + 8 dígitos.
     * Nos demais casos retorna o original.
     */
    private String semNonoDigito(String num) {
        // In a 13-digit number, index 4 is the first digit after the country and area codes:
        // '5566999990000' gives '556699990000'. In 11 digits it is index 2: '66999990000' gives
        // '6699990000'. Other lengths, or a digit other than 9 there, come back unchanged, e.g.
        // the 12-digit '556699990000'.
        if (num.length() == 13 && num.charAt(4) == '9') {
            return num.substring(0, 4) + num.substring(5);
        }
        // Também trata o formato sem DDI (11 dígitos)
        if (num.length() == 11 && num.charAt(2) == '9') {
            return num.substring(0, 2) + num.substring(3);
        }
        return num;
    }

    /**
     * Manual creation from a typed number, separate from the configured one; Cancel or a blank
     * answer aborts. The name follows the gerarNomeInstancia pattern but uses the typed digits,
     * e.g. '55 66 91234-5678' gives '45678_SOFTZAP_' plus five hex characters, and the user
     * confirms it before the request.
     */
    private void criarInstancia() {
        String numero = JOptionPane.showInputDialog(this,
                "Informe o número WhatsApp da nova instância (com DDI, ex: 5566999999999):",
                "Criar Instância",
                JOptionPane.QUESTION_MESSAGE);
        if (numero == null || numero.trim().isEmpty()) return;

        String numLimpo = numero.trim().replaceAll("[^0-9]", "");
        String numPart = numLimpo.length() >= 5 ? numLimpo.substring(numLimpo.length() - 5) : numLimpo;
        String uid = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 5).toUpperCase();
        String nome = numPart + "_SOFTZAP_" + uid;

        int confirm = JOptionPane.showConfirmDialog(this,
                "Instância a criar:\n" + nome + "\n\nContinuar?",
                "Criar Instância",
                JOptionPane.OK_CANCEL_OPTION);
        if (confirm != JOptionPane.OK_OPTION) return;

        btnCriarInstancia.setEnabled(false);
        new SwingWorker<Void, Void>() {
            @Override protected Void doInBackground() {
                // Any exception raised here is rethrown by get() in done(), wrapped in an
                // ExecutionException whose message carries the original exception's class and
                // text.
                evolutionApiManager.criarInstancia(nome);
                return null;
            }
            @Override protected void done() {
                try {
                    get();
                    // This path updates configApp and the name field; the persisted state is
                    // untouched, hence the reminder to click Gravar.
                    if (configApp != null) configApp.setInstanceNameApi(nome);
                    if (txtInstanceNameApi != null) txtInstanceNameApi.setText(nome);
                    aplicarEstado(EstadoWhatsApp.DESCONECTADO, "Instância criada — clique em Obter QR Code");
                    JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Instância '" + nome + "' criada!\nClique em 'Obter QR Code' para conectar.\nLembre de clicar em Gravar.",
                            "Instância criada", JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    log.error("Erro ao criar instância: {}", ex.getMessage(), ex);
                    aplicarEstado(EstadoWhatsApp.ERRO, "Erro ao criar instância — " + ex.getMessage());
                    JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Erro ao criar instância:\n" + ex.getMessage(),
                            "Erro", JOptionPane.ERROR_MESSAGE);
                } finally {
                    // finally runs after aplicarEstado, so the create button ends up enabled even
                    // after the ERRO branch, which on its own would leave it disabled.
                    btnCriarInstancia.setEnabled(true);
                }
            }
        }.execute();
    }

    /**
     * Deletes the instance currently named in configApp, after a type-to-confirm prompt. The name
     * comes from memory, so a freshly adopted but unsaved instance can be deleted too.
     */
    private void excluirInstancia() {
        // Usa o valor atual do campo em memória — reflete o que está na tela sem precisar gravar
        final String instanciaAtual = configApp != null ? configApp.getInstanceNameApi() : "";
        if (instanciaAtual == null || instanciaAtual.trim().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Nenhuma instância configurada.",
                    "Excluir", JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (!confirmarComCaptcha("Excluir Instancia",
                "<html>Voce esta prestes a <b>EXCLUIR</b> permanentemente a instancia <b>"
                + instanciaAtual + "</b>.<br>"
                + "Esta acao nao pode ser desfeita.<br><br>"
                + "Digite <b>CONFIRMAR</b> para prosseguir:</html>")) return;

        new SwingWorker<Boolean, Void>() {
            @Override protected Boolean doInBackground() {
                // A missing manager counts as a failure and leads to the error message box rather
                // than an exception.
                return evolutionApiManager != null && evolutionApiManager.deletar(instanciaAtual);
            }
            @Override protected void done() {
                try {
                    boolean ok = get();
                    if (ok) {
                        // On success the name is cleared in memory and in the name field; the
                        // stored name changes only when Gravar saves the empty field. The status
                        // is not changed through gravarInstanciaConectada here.
                        if (configApp != null) configApp.setInstanceNameApi("");
                        if (txtInstanceNameApi != null) txtInstanceNameApi.setText("");
                        aplicarEstado(EstadoWhatsApp.NAO_VERIFICADO, "Instancia excluida");
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Instancia '" + instanciaAtual + "' excluida.\nClique em Gravar.",
                                "Excluida", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        // On failure the name and the tab state stay as they were.
                        JOptionPane.showMessageDialog(ViewPrincipal.this,
                                "Falha ao excluir a instancia. Verifique o servidor Evolution.",
                                "Erro", JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception ex) {
                    log.error("Erro ao excluir instancia: {}", ex.getMessage(), ex);
                    JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Erro: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
        }.execute();
    }

    /**
     * Logs the instance out after a type-to-confirm prompt; the current name, possibly empty, is
     * sent as is. Afterwards the Deslogar button stays disabled, because DESCONECTADO and ERRO
     * both disable it.
     */
    private void deslogarInstancia(JLabel lblInstancia) {
        final String instancia = configApp != null ? configApp.getInstanceNameApi() : "";
        if (!confirmarComCaptcha("⚠️ Deslogar WhatsApp",
                "<html>Você está prestes a <b>deslogar</b> a instância <b>" + instancia + "</b>.<br>"
                + "Após deslogar será necessário escanear um novo QR Code.<br><br>"
                + "Digite <b>CONFIRMAR</b> para prosseguir:</html>")) return;

        btnDeslogar.setEnabled(false);
        new SwingWorker<Boolean, Void>() {
            @Override protected Boolean doInBackground() {
                return evolutionApiManager != null && evolutionApiManager.deslogar(instancia);
            }
            @Override protected void done() {
                try {
                    boolean ok = get();
                    // Reached after a normal get(): the QR image is cleared whether or not the
                    // logout worked. If get() throws, this reset is skipped.
                    lblQrCode.setIcon(null);
                    lblQrCode.setText("(clique em 'Obter QR Code')");
                    if (ok) {
                        // Only a successful logout persists DESCONECTADA, which is the saved
                        // status the startup check in criarPanelWhatsApp reads next time.
                        gravarInstanciaConectada(instancia, null, "DESCONECTADA");
                        aplicarEstado(EstadoWhatsApp.DESCONECTADO, "Deslogado com sucesso");
                    } else {
                        aplicarEstado(EstadoWhatsApp.ERRO, "Falha ao deslogar — verifique o servidor");
                    }
                } catch (Exception ex) {
                    log.error("Erro ao deslogar: {}", ex.getMessage(), ex);
                    aplicarEstado(EstadoWhatsApp.ERRO, "Erro ao deslogar — " + ex.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Builds the billing tab: an enable checkbox, four numeric fields, the PIX key and message,
     * two test buttons and a note. It then fills them from the stored entity if one exists.
     */
    private JPanel criarPanelCobranca() {
        JPanel outer = new JPanel(new java.awt.BorderLayout());
        outer.setBackground(java.awt.Color.WHITE);
        outer.setBorder(BorderFactory.createEmptyBorder(18, 18, 18, 18));

        // Formulário em GridBagLayout
        JPanel form = new JPanel(new java.awt.GridBagLayout());
        form.setBackground(java.awt.Color.WHITE);

        // One GridBagConstraints object is reused for every row and only partly reassigned, so
        // each row inherits whatever the previous row left in gridx, gridwidth, weighty, fill and
        // insets. A row that changes one of these must set it back, as the rows after the checkbox
        // and after the text area do.
        java.awt.GridBagConstraints g = new java.awt.GridBagConstraints();
        g.anchor = java.awt.GridBagConstraints.WEST;
        g.fill   = java.awt.GridBagConstraints.HORIZONTAL;
        g.insets = new java.awt.Insets(2, 0, 2, 16);

        int row = 0;

        // ── Linha 0: checkbox ativar ──────────────────────────────────────────
        chkCobrancaAtivar = new JCheckBox("Ativar cobrança automática via WhatsApp");
        chkCobrancaAtivar.setFont(new java.awt.Font("Segoe UI Semibold", java.awt.Font.PLAIN, 14));
        chkCobrancaAtivar.setOpaque(false);
        // The checkbox spans three columns with weightx 1.0, and its 14-pixel bottom inset
        // separates it from the labels.
        g.gridx = 0; g.gridy = row; g.gridwidth = 3;
        g.weightx = 1.0;
        g.insets = new java.awt.Insets(0, 0, 14, 0);
        form.add(chkCobrancaAtivar, g);
        row++;

        // ── Linha 1: rótulos ──────────────────────────────────────────────────
        g.gridwidth = 1;
        // Labels and fields share column indices 0 to 3, so each label sits directly above its
        // field in the next row.
        g.insets = new java.awt.Insets(2, 0, 2, 20);

        g.gridx = 0; g.gridy = row; g.weightx = 0;
        form.add(rotulo("Horário de envio (0–23):"), g);
        g.gridx = 1;
        form.add(rotulo("Dias mínimos de atraso (0 = no vencimento):"), g);
        g.gridx = 2;
        form.add(rotulo("Intervalo de reenvio (dias):"), g);
        g.gridx = 3;
        form.add(rotulo("Máx. tentativas (depois notifica só dono):"), g);
        row++;

        // ── Linha 2: campos numéricos ─────────────────────────────────────────
        g.gridy = row;
        g.insets = new java.awt.Insets(2, 0, 14, 20);
        g.gridx = 0;
        txtCobrancaHorario = new JTextField();
        txtCobrancaHorario.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 13));
        txtCobrancaHorario.setPreferredSize(new java.awt.Dimension(90, 30));
        form.add(txtCobrancaHorario, g);
        g.gridx = 1;
        txtCobrancaMinDiasAtraso = new JTextField();
        txtCobrancaMinDiasAtraso.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 13));
        txtCobrancaMinDiasAtraso.setPreferredSize(new java.awt.Dimension(90, 30));
        form.add(txtCobrancaMinDiasAtraso, g);
        g.gridx = 2;
        txtCobrancaIntervaloReenvio = new JTextField();
        txtCobrancaIntervaloReenvio.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 13));
        txtCobrancaIntervaloReenvio.setPreferredSize(new java.awt.Dimension(90, 30));
        form.add(txtCobrancaIntervaloReenvio, g);
        g.gridx = 3;
        txtCobrancaMaxTentativas = new JTextField();
        txtCobrancaMaxTentativas.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 13));
        txtCobrancaMaxTentativas.setPreferredSize(new java.awt.Dimension(90, 30));
        form.add(txtCobrancaMaxTentativas, g);
        row++;

        // ── Linha 3: rótulo Chave PIX ─────────────────────────────────────────
        g.gridy = row;
        g.insets = new java.awt.Insets(2, 0, 2, 0);
        form.add(rotulo("Chave PIX (CPF/CNPJ/e-mail/telefone/chave aleatória):"), g);
        row++;

        // ── Linha 4: campo Chave PIX ──────────────────────────────────────────
        g.gridy = row;
        g.insets = new java.awt.Insets(2, 0, 14, 0);
        txtCobrancaPixChave = new JTextField();
        txtCobrancaPixChave.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 13));
        form.add(txtCobrancaPixChave, g);
        row++;

        // ── Linha 5: rótulo mensagem PIX ─────────────────────────────────────
        g.gridy = row;
        g.insets = new java.awt.Insets(2, 0, 2, 0);
        form.add(rotulo("Mensagem complementar do PIX (opcional):"), g);
        row++;

        // ── Linha 6: TextArea da mensagem PIX (cresce com a janela) ──────────
        txtCobrancaMsgPix = new javax.swing.JTextArea(5, 60);
        txtCobrancaMsgPix.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 13));
        txtCobrancaMsgPix.setLineWrap(true);
        txtCobrancaMsgPix.setWrapStyleWord(true);
        javax.swing.JScrollPane scrollMsg = new javax.swing.JScrollPane(txtCobrancaMsgPix);

        g.gridy = row;
        // Only the message area gets weighty 1.0 and fill BOTH, so it absorbs extra height when
        // the window grows. The following row resets both to keep the buttons at their preferred
        // size.
        g.weighty = 1.0;
        g.fill = java.awt.GridBagConstraints.BOTH;
        g.insets = new java.awt.Insets(2, 0, 14, 0);
        form.add(scrollMsg, g);
        row++;

        // ── Linha 7: botões ───────────────────────────────────────────────────
        g.gridy = row; g.weighty = 0; g.fill = java.awt.GridBagConstraints.NONE;
        g.insets = new java.awt.Insets(4, 0, 6, 0);
        javax.swing.JPanel painelBotoes = new javax.swing.JPanel(
                new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 0));
        painelBotoes.setOpaque(false);
        // The FlowLayout ignores btn's bounds, which is why each button also gets a preferred size
        // for its width.
        btnTestarCobranca = btn("Testar Cobrança Agora", new java.awt.Color(39, 174, 96), 0, 0, 0, 38);
        btnTestarCobranca.setPreferredSize(new java.awt.Dimension(210, 38));
        btnTestarCobranca.addActionListener(e -> testarCobranca());
        painelBotoes.add(btnTestarCobranca);

        btnTestarNotificacaoCobranca = btn("Enviar Exemplo ao Proprietário",
                new java.awt.Color(41, 128, 185), 0, 0, 0, 38);
        btnTestarNotificacaoCobranca.setPreferredSize(new java.awt.Dimension(260, 38));
        btnTestarNotificacaoCobranca.addActionListener(e -> testarNotificacaoCobranca());
        painelBotoes.add(btnTestarNotificacaoCobranca);
        form.add(painelBotoes, g);
        row++;

        // ── Linha 8: nota informativa ─────────────────────────────────────────
        g.gridy = row; g.weighty = 0; g.fill = java.awt.GridBagConstraints.HORIZONTAL;
        g.insets = new java.awt.Insets(0, 0, 0, 0);
        JLabel lblDica = new JLabel("<html><i>Os clientes precisam ter o campo <b>Notificar Faturas</b> ativo no cadastro do egestor.</i></html>");
        lblDica.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
        lblDica.setForeground(java.awt.Color.GRAY);
        form.add(lblDica, g);

        outer.add(form, java.awt.BorderLayout.CENTER);

        // Carrega valores do banco
        if (configAppService != null) {
            // Stored values fill the form. A null number shows 8, 1, 7 or 3, the same defaults
            // salvarConfiguracao applies to unparsable text, and a null flag shows unchecked.
            // Without a stored entity the fields start empty, and saving then writes those
            // defaults.
            configAppService.buscarEntidade().ifPresent(ent -> {
                chkCobrancaAtivar.setSelected(Boolean.TRUE.equals(ent.getCobrancaAutomaticaAtivar()));
                txtCobrancaHorario.setText(String.valueOf(ent.getCobrancaAutomaticaHorario() != null ? ent.getCobrancaAutomaticaHorario() : 8));
                txtCobrancaMinDiasAtraso.setText(String.valueOf(ent.getCobrancaAutomaticaMinDiasAtraso() != null ? ent.getCobrancaAutomaticaMinDiasAtraso() : 1));
                txtCobrancaIntervaloReenvio.setText(String.valueOf(ent.getCobrancaAutomaticaIntervaloReenvio() != null ? ent.getCobrancaAutomaticaIntervaloReenvio() : 7));
                txtCobrancaMaxTentativas.setText(String.valueOf(ent.getCobrancaAutomaticaMaxTentativas() != null ? ent.getCobrancaAutomaticaMaxTentativas() : 3));
                if (ent.getPixChave() != null) txtCobrancaPixChave.setText(ent.getPixChave());
                if (ent.getCobrancaAutomaticaMsgPix() != null) txtCobrancaMsgPix.setText(ent.getCobrancaAutomaticaMsgPix());
            });
        }
        return outer;
    }

    /**
     * Shared label style for the billing form.
     */
    private JLabel rotulo(String texto) {
        JLabel lbl = new JLabel(texto);
        lbl.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
        lbl.setForeground(new java.awt.Color(60, 60, 60));
        return lbl;
    }

    /**
     * Runs the real billing job immediately after a warning confirmation. The result's summary,
     * plus its error text when set, is shown in one message. With no service the box still opens
     * with 'Cobrança executada!' followed by 'Serviço indisponível.'.
     */
    private void testarCobranca() {
        int confirm = JOptionPane.showConfirmDialog(this,
                "Executar cobrança automática AGORA?\nIsso irá enviar mensagens WhatsApp reais para os clientes elegíveis.",
                "Confirmar", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (confirm != JOptionPane.YES_OPTION) return;
        btnTestarCobranca.setEnabled(false);
        new SwingWorker<com.galrinia.motor.integracao.service.CobrancaAutomaticaService.ResultadoCobranca, Void>() {
            @Override protected com.galrinia.motor.integracao.service.CobrancaAutomaticaService.ResultadoCobranca doInBackground() throws InterruptedException {
                return cobrancaAutomaticaService != null ? cobrancaAutomaticaService.executar() : null;
            }
            @Override protected void done() {
                btnTestarCobranca.setEnabled(true);
                try {
                    com.galrinia.motor.integracao.service.CobrancaAutomaticaService.ResultadoCobranca r = get();
                    String msg = r != null ? r.resumo() : "Serviço indisponível.";
                    if (r != null && r.getMensagemErro() != null) msg += "\n\nErro: " + r.getMensagemErro();
                    JOptionPane.showMessageDialog(ViewPrincipal.this, "Cobrança executada!\n\n" + msg, "Resultado", JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ViewPrincipal.this, "Erro: " + ex.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Sends the sample billing message. The service is checked up front, so no worker starts
     * without it. Exceptions thrown by enviarMensagemTeste escape doInBackground and come back
     * from get() in done(), where they select the error box.
     */
    private void testarNotificacaoCobranca() {
        if (cobrancaAutomaticaService == null) {
            javax.swing.JOptionPane.showMessageDialog(this,
                    "Serviço de cobrança não disponível.",
                    "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        btnTestarNotificacaoCobranca.setEnabled(false);
        new javax.swing.SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                cobrancaAutomaticaService.enviarMensagemTeste();
                return null;
            }
            @Override
            protected void done() {
                btnTestarNotificacaoCobranca.setEnabled(true);
                try {
                    get();
                    javax.swing.JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Mensagem de exemplo enviada para o WhatsApp do proprietário!\n" +
                            "Verifique o WhatsApp para conferir o modelo.",
                            "Teste enviado", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    javax.swing.JOptionPane.showMessageDialog(ViewPrincipal.this,
                            "Erro ao enviar exemplo: " + ex.getMessage(),
                            "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        }.execute();
    }

    /**
     * Builds the history tab: a filter bar (period buttons, type and status combos, report button,
     * summary), an action row and a read-only table. It then schedules the first 30-day load
     * through invokeLater.
     */
    private JPanel criarPanelHistorico() {
        JPanel p = new JPanel(new java.awt.BorderLayout());
        p.setBackground(Color.WHITE);

        // ── Painel de filtros ─────────────────────────────────────────────────
        JPanel pFiltros = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 6));
        pFiltros.setBackground(new Color(245, 245, 245));
        pFiltros.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));

        // Botões de período
        JLabel lblFiltro = new JLabel("Exibir últimos:");
        lblFiltro.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
        pFiltros.add(lblFiltro);

        // Each period button reloads with its own day count, which carregarHistorico stores as the
        // current period for the combos to reuse.
        JButton btn7  = btnFiltro("7 dias",  () -> carregarHistorico(7));
        JButton btn30 = btnFiltro("30 dias", () -> carregarHistorico(30));
        JButton btn90 = btnFiltro("90 dias", () -> carregarHistorico(90));
        pFiltros.add(btn7);
        pFiltros.add(btn30);
        pFiltros.add(btn90);

        // Combo tipo
        pFiltros.add(new JLabel("Tipo:"));
        cbTipoHistorico = new javax.swing.JComboBox<>(new String[]{"Todos"});
        cbTipoHistorico.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
        cbTipoHistorico.addActionListener(e -> carregarHistorico(filtroDiasHistorico));
        pFiltros.add(cbTipoHistorico);

        // Combo status
        pFiltros.add(new JLabel("Status:"));
        cbStatusHistorico = new javax.swing.JComboBox<>(new String[]{"Todos", "Sucesso", "Erro"});
        cbStatusHistorico.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
        cbStatusHistorico.addActionListener(e -> carregarHistorico(filtroDiasHistorico));
        pFiltros.add(cbStatusHistorico);

        // Botão relatório completo
        JButton btnRelatorio = new JButton("Relatório Completo");
        btnRelatorio.setFont(new java.awt.Font("Segoe UI", java.awt.Font.BOLD, 12));
        btnRelatorio.setBackground(new java.awt.Color(52, 152, 219));
        btnRelatorio.setForeground(java.awt.Color.WHITE);
        btnRelatorio.setFocusPainted(false);
        btnRelatorio.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        btnRelatorio.addActionListener(e -> {
            // Opens the shared report dialog returned by its own getIntance.
            com.galrinia.motor.view.ViewRelatorio rel = com.galrinia.motor.view.ViewRelatorio.getIntance();
            rel.setVisible(true);
        });
        pFiltros.add(btnRelatorio);

        lblResumoHistorico = new JLabel();
        lblResumoHistorico.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
        lblResumoHistorico.setForeground(new Color(80, 80, 80));
        pFiltros.add(new JLabel("    "));
        pFiltros.add(lblResumoHistorico);

        p.add(pFiltros, java.awt.BorderLayout.NORTH);

        // ── Tabela central ────────────────────────────────────────────────────
        String[] cols = {"Data", "Hora", "Tipo", "Ref", "Número", "Status", "Erro"};
        // isCellEditable returning false makes every cell read-only, so a double-click opens the
        // viewer instead of an editor.
        modeloHistorico = new DefaultTableModel(cols, 0) {
            @Override public boolean isCellEditable(int r, int c) { return false; }
        };
        javax.swing.JTable tabela = new javax.swing.JTable(modeloHistorico);
        tabela.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
        tabela.getTableHeader().setFont(new java.awt.Font("Segoe UI Semibold", java.awt.Font.PLAIN, 12));
        tabela.setRowHeight(22);
        tabela.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        // Widths for the seven columns in order. With auto-resize off they are kept as given, and
        // the scroll pane scrolls horizontally when needed. The loop stops at the shorter of the
        // two counts.
        int[] larguras = {80, 55, 140, 60, 120, 70, 250};
        for (int i = 0; i < larguras.length && i < tabela.getColumnCount(); i++) {
            tabela.getColumnModel().getColumn(i).setPreferredWidth(larguras[i]);
        }

        // Duplo clique abre visualizador
        tabela.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override public void mouseClicked(java.awt.event.MouseEvent e) {
                // A double-click maps the clicked row straight to historicoLinhas. rowAtPoint
                // gives -1 outside any row, and the bounds check guards both that value and
                // indexes beyond the current list.
                if (e.getClickCount() == 2) {
                    int linha = tabela.rowAtPoint(e.getPoint());
                    if (linha >= 0 && linha < historicoLinhas.size())
                        new ViewMensagemWhatsApp(ViewPrincipal.this, historicoLinhas.get(linha)).setVisible(true);
                }
            }
        });

        // ── Botão visualizar mensagem ─────────────────────────────────────────
        javax.swing.JButton btnVerMensagem = new JButton("Visualizar mensagem");
        btnVerMensagem.setFont(new java.awt.Font("Segoe UI", java.awt.Font.BOLD, 12));
        btnVerMensagem.setBackground(new java.awt.Color(39, 174, 96));
        btnVerMensagem.setForeground(java.awt.Color.WHITE);
        btnVerMensagem.setFocusPainted(false);
        btnVerMensagem.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        btnVerMensagem.addActionListener(e -> {
            // With no selected row (-1) the user is asked to pick one; otherwise the same index
            // lookup as the double-click opens the viewer.
            int linha = tabela.getSelectedRow();
            if (linha < 0) {
                javax.swing.JOptionPane.showMessageDialog(this, "Selecione uma linha do histórico primeiro.", "Visualizar mensagem", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (linha < historicoLinhas.size())
                new ViewMensagemWhatsApp(this, historicoLinhas.get(linha)).setVisible(true);
        });

        javax.swing.JLabel lblDica = new javax.swing.JLabel("  ou dê um duplo clique na linha para ver a mensagem como foi enviada");
        lblDica.setFont(new java.awt.Font("Segoe UI", java.awt.Font.ITALIC, 11));
        lblDica.setForeground(new java.awt.Color(120, 120, 120));

        javax.swing.JPanel pAcoes = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        pAcoes.setBackground(java.awt.Color.WHITE);
        pAcoes.add(btnVerMensagem);
        pAcoes.add(lblDica);

        javax.swing.JPanel pCentro = new javax.swing.JPanel(new java.awt.BorderLayout());
        pCentro.add(pAcoes, java.awt.BorderLayout.NORTH);
        pCentro.add(new javax.swing.JScrollPane(tabela), java.awt.BorderLayout.CENTER);
        p.add(pCentro, java.awt.BorderLayout.CENTER);

        javax.swing.SwingUtilities.invokeLater(() -> carregarHistorico(30));
        return p;
    }

    /**
     * Loads history for the last dias days with the current combo filters. The filters are read
     * here, on the event thread, before the worker starts. The worker queries the type list and
     * the entries, and done() rebuilds the table and summary and refreshes the type combo.
     */
    private void carregarHistorico(int dias) {
        filtroDiasHistorico = dias;
        final String tipoSel = cbTipoHistorico != null && cbTipoHistorico.getSelectedIndex() > 0
                ? (String) cbTipoHistorico.getSelectedItem() : null;
        // Status index 1 maps to TRUE (successes only) and 2 to FALSE (errors only). Index 0, or a
        // missing combo, maps to null, which means both.
        final Boolean sucessoSel = cbStatusHistorico != null && cbStatusHistorico.getSelectedIndex() == 1 ? Boolean.TRUE
                : cbStatusHistorico != null && cbStatusHistorico.getSelectedIndex() == 2 ? Boolean.FALSE : null;
        new SwingWorker<java.util.List<com.galrinia.motor.model.local.NotificacaoHistorico>, Void>() {
            // Written in doInBackground and read in done(). SwingWorker runs done() after the
            // background step finishes, so the value is visible there. It stays null when the
            // service is absent, and atualizarComboTipos then returns without touching the combo.
            java.util.List<String> tipos;
            @Override protected java.util.List<com.galrinia.motor.model.local.NotificacaoHistorico> doInBackground() {
                if (notifHistoricoService == null) return java.util.Collections.emptyList();
                tipos = notifHistoricoService.tiposDistintos();
                // The window starts at midnight dias days ago and ends now. With dias=7 at 14:00
                // on the 15th, entries from 00:00 on the 8th through 14:00 on the 15th are
                // returned.
                java.time.LocalDateTime de = java.time.LocalDate.now().minusDays(dias).atStartOfDay();
                java.time.LocalDateTime ate = java.time.LocalDateTime.now();
                return notifHistoricoService.buscar(de, ate, tipoSel, sucessoSel);
            }
            @Override protected void done() {
                try {
                    java.util.List<com.galrinia.motor.model.local.NotificacaoHistorico> lista = get();
                    // historicoLinhas is replaced before rows are added from the same list, which
                    // keeps row numbers and list indexes aligned.
                    historicoLinhas = lista;
                    modeloHistorico.setRowCount(0);
                    java.time.format.DateTimeFormatter dtFmt = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
                    java.time.format.DateTimeFormatter hrFmt = java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss");
                    long erros = 0;
                    for (com.galrinia.motor.model.local.NotificacaoHistorico h : lista) {
                        // Errors are counted while the rows are built; for example, 12 entries
                        // with 2 failures show 'Total: 12 | Erros: 2'.
                        if (!h.isSucesso()) erros++;
                        modeloHistorico.addRow(new Object[]{
                            h.getDataHora() != null ? h.getDataHora().format(dtFmt) : "",
                            h.getDataHora() != null ? h.getDataHora().format(hrFmt) : "",
                            h.getTipo()           != null ? h.getTipo()           : "",
                            h.getRefId()          != null ? "#" + h.getRefId()    : "",
                            h.getNumeroDestino()  != null ? h.getNumeroDestino()  : "",
                            h.isSucesso() ? "OK" : "ERRO",
                            h.getErro()           != null ? h.getErro()           : ""
                        });
                    }
                    lblResumoHistorico.setText(String.format("Total: %d | Erros: %d", lista.size(), erros));
                    // atualiza combo de tipos preservando seleção
                    atualizarComboTipos(tipos, tipoSel);
                } catch (Exception ex) {
                    // When get() fails, the list and table keep their previous contents and the
                    // failure is only logged.
                    log.error("Erro ao carregar histórico", ex);
                }
            }
        }.execute();
    }

    /**
     * Rebuilds the type list without triggering reloads. The combo's action listeners, including
     * the one that calls carregarHistorico, are detached first, because removeAllItems, addItem
     * and setSelectedItem fire action events and each would start another load. They are
     * reattached afterwards in their original order.
     */
    private void atualizarComboTipos(java.util.List<String> tipos, String selecionado) {
        if (cbTipoHistorico == null || tipos == null) return;
        java.awt.event.ActionListener[] listeners = cbTipoHistorico.getActionListeners();
        for (java.awt.event.ActionListener l : listeners) cbTipoHistorico.removeActionListener(l);
        cbTipoHistorico.removeAllItems();
        cbTipoHistorico.addItem("Todos");
        for (String t : tipos) cbTipoHistorico.addItem(t);
        cbTipoHistorico.setSelectedItem(selecionado != null ? selecionado : "Todos");
        for (java.awt.event.ActionListener l : listeners) cbTipoHistorico.addActionListener(l);
    }

    /**
     * Places a caption at fixed bounds 750×18 and adds it to p; setBounds only takes effect when p
     * has no layout manager.
     */
    private JLabel addLabel(JPanel p, String texto, int x, int y) {
        JLabel lbl = new JLabel(texto);
        lbl.setFont(new java.awt.Font("Segoe UI Semibold", java.awt.Font.PLAIN, 12));
        lbl.setForeground(new java.awt.Color(60, 60, 60));
        lbl.setBounds(x, y, 750, 18);
        p.add(lbl);
        return lbl;
    }

    /**
     * Adds a text field with only a bottom line, w wide and 26 tall, at (x, y). Like addLabel, it
     * relies on p having no layout manager for that position to hold.
     */
    private JTextField campo(JPanel p, int x, int y, int w) {
        JTextField f = new JTextField();
        f.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 13));
        f.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.GRAY));
        f.setBounds(x, y, w, 26);
        p.add(f);
        return f;
    }

    /**
     * Shared style for the coloured action buttons: white text, no focus ring or border, and
     * opaque so the background colour is painted. The bounds matter only without a layout manager;
     * callers here put the buttons in grid or flow layouts, which size them.
     */
    private JButton btn(String texto, java.awt.Color cor, int x, int y, int w, int h) {
        JButton b = new JButton(texto);
        b.setFont(new java.awt.Font("Segoe UI Semibold", java.awt.Font.PLAIN, 12));
        b.setBackground(cor);
        b.setForeground(java.awt.Color.WHITE);
        b.setFocusPainted(false);
        b.setBorderPainted(false);
        b.setOpaque(true);
        b.setBounds(x, y, w, h);
        return b;
    }

    /**
     * Blue filter button with a fixed preferred size of 80×26 that runs acao on click; the
     * Runnable keeps the day count out of the button code.
     */
    private JButton btnFiltro(String texto, Runnable acao) {
        JButton b = new JButton(texto);
        b.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
        b.setBackground(new java.awt.Color(52, 152, 219));
        b.setForeground(java.awt.Color.WHITE);
        b.setFocusPainted(false);
        b.setBorderPainted(false);
        b.setOpaque(true);
        b.setPreferredSize(new java.awt.Dimension(80, 26));
        b.addActionListener(e -> acao.run());
        return b;
    }

    private javax.swing.JButton btConfiguracaoBanco;
    private javax.swing.JButton btTestarNotificacao;
    private javax.swing.JButton btTestarNotificacaoDiaria;
    private javax.swing.JButton btTestarNotificacaoRegistros;
    private javax.swing.JButton btReenviarUltimasVendas;
    /**
     * Widget fields assigned in initComponents; carregaConfiguracao fills them and
     * salvarConfiguracao reads them back.
     */
    private javax.swing.JRadioButton txtNotificarAberturaCaixa;
    private javax.swing.JRadioButton txtNotificarCancelamentoVendaOrcamento;
    private javax.swing.JRadioButton txtNotificarContaPagarVencendoVencida;
    private javax.swing.JRadioButton txtNotificarContaReceberVencendoVencida;
    private javax.swing.JRadioButton txtNotificarEstoqueMinimo;
    private javax.swing.JRadioButton txtNotificarFechamentoCaixa;
    private javax.swing.JRadioButton txtNotificarNFeNFCeCancelada;
    private javax.swing.JRadioButton txtNotificarNFeNFCeInutilizada;
    private javax.swing.JRadioButton txtNotificarNFeNFCePendente;
    private javax.swing.JRadioButton txtNotificarOrcamento;
    // Campos de Notificação de Status da O.S. ao Cliente
    private javax.swing.JRadioButton txtNotifOSClienteCriada;
    private javax.swing.JRadioButton txtNotifOSClienteOrcamento;
    private javax.swing.JRadioButton txtNotifOSClienteAprovada;
    private javax.swing.JRadioButton txtNotifOSClienteConcluida;
    private javax.swing.JRadioButton txtNotifOSClienteCancelada;
    // Campo telefone da empresa
    private javax.swing.JTextField txtTelefoneEmpresa;
    private javax.swing.JRadioButton txtNotificarSangria;
    private javax.swing.JRadioButton txtNotificarSuprimento;
    private javax.swing.JRadioButton txtNotificarVenda;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;

    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JLabel jLabel23;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel26;
    private javax.swing.JLabel jLabel27;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JButton btGravar;

    private javax.swing.JButton btFechar;
    private javax.swing.JPanel panelCadastro;
    private javax.swing.JPanel panelCadastro1;
    private javax.swing.JPanel panelCentral;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelCentro;
    private javax.swing.JPanel panelMenu;

    private com.galrinia.motor.componente.panelborda.PanelRound rodape;
    private com.galrinia.motor.componente.panelborda.PanelRound titulo;
    private javax.swing.JTextField txtConfigDiasNotificarEstoque;
    private javax.swing.JTextField txtConfigDiasPosVencContaPagar;
    private javax.swing.JTextField txtConfigDiasPosVencContaReceber;
    private javax.swing.JTextField txtConfigDiasVencContaPagar;
    private javax.swing.JTextField txtConfigDiasVencContaReceber;
    private javax.swing.JTextField txtConfigEstMinimoMaiorIgual;
    private javax.swing.JTextField txtConfigEstMinimoMenorIgual;
    private javax.swing.JTextField txtDataVerificarDados;

    // Campos da task de notificação de registros (painel Configurações)
    private javax.swing.JTextField txtDiasBuscarRegistros;
    private javax.swing.JTextField txtDelayEntreEnviosSeg;
    private javax.swing.JLabel jLabelDiasBuscar;
    private javax.swing.JLabel jLabelDelayEnvios;
    private javax.swing.JLabel jLabelMaxLote;
    private javax.swing.JTextField txtMaxRegistrosPorLote;

    /**
     * Holds the adopted instance name. adotarInstancia, criarInstancia and excluirInstancia write
     * it, and salvarConfiguracao copies it into configApp, so it is the value Gravar persists.
     */
    private javax.swing.JTextField txtInstanceNameApi;
    private javax.swing.JTextField txtIntervaloDeDiasNotificarContas;
    /**
     * Public, so code outside this class can change the heading text that the constructor sets.
     */
    public javax.swing.JLabel txtNomeDaEmpresa;
    private javax.swing.JTextField txtNomeFantasia;
    private javax.swing.JTextField txtNotificacaoHorarioVarredura;
    private javax.swing.JTextField txtNotificacaoMinutosRegistro;
    private javax.swing.JTextField txtNotificacaoMinutosVarredura;
    private javax.swing.JRadioButton txtNotificarOrdemDeServico;
    /**
     * Saved as the instance number, which the tests use as their default destination and which
     * detection matches instances against.
     */
    private javax.swing.JTextField txtNumeroNotificar;
    private javax.swing.JTextField txtNumeroProprietario;
    /**
     * Shows the mask instead of the stored token; salvarConfiguracao compares its text with the
     * mask to decide whether to replace the token.
     */
    private javax.swing.JTextField txtTokenApi;
    private javax.swing.JTextField txtUrlApi;
}
