/*
 * Builds the application's main window, an undecorated frame whose CardLayout holds an online card
 * (a log area plus action buttons) and an offline card showing a fixed message. One shared
 * instance is handed out by getIntance. Closing or disposing the window fires formWindowClosed,
 * which clears that instance, so the next call builds a fresh frame. The constructor lays out the
 * widgets first, then resolves the services from the application context. The buttons either open
 * configuration dialogs after a master password check, or run SwingWorker tasks that query
 * promotions, resends and pending sales and report results through informarDados or a message box.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.MotorApplication;
import com.galrinia.motor.componente.message.PopMessage;
import com.galrinia.motor.componente.panelborda.EPanelShadow;
import com.galrinia.motor.componente.panelborda.PanelRound;
import com.galrinia.motor.componente.util.DataUtil;
import com.galrinia.motor.conversor.PromocaoConversor;
import com.galrinia.motor.integracao.scanntech.dto.PromotionResponse;
import com.galrinia.motor.integracao.scanntech.ws.ScannTechUtils;
import com.galrinia.motor.model.ScannTechPromocao;
import com.galrinia.motor.service.FileConfigService;
import com.galrinia.motor.service.ScannTechPromocaoService;
import com.galrinia.motor.service.ScannTechReenvioService;
import com.galrinia.motor.service.VendaService;
import com.galrinia.motor.task.scanntech.ScannTechReenvioTask;
import com.galrinia.motor.util.SenhaUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.PropertySource;

/**
 * Declares config.properties in the process working directory (user.dir) as a Spring property
 * source for this class.
 */
@PropertySource("file:${user.dir}/config.properties")
public class ViewPrincipal extends JFrame {

    private static final Logger log = LoggerFactory.getLogger(ViewPrincipal.class);

    /**
     * Public mutable flags that other classes can read and write directly; within this class only
     * EXIBIR_LOGGER is assigned, and it is refreshed every time the constructor runs.
     */
    public static boolean enviando_ticket = false;
    public static boolean consultando_promocoes = false;
    public static boolean consultando_reenvio = false;
    public static boolean EXIBIR_LOGGER;

    /**
     * Loaded from the classpath when the instance is created and applied as the window icon in the
     * constructor.
     */
    private final Image icone = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/img/icone.png"));
    /**
     * Holder for the shared window; getIntance fills it and formWindowClosed sets it back to null.
     */
    private static ViewPrincipal view;
    /**
     * The service references are final and assigned once in the constructor from the application
     * context; the worker tasks below reuse them on background threads.
     */
    private final ScannTechUtils scannTechUtils;
    private final ScannTechPromocaoService scannTechPromocaoService;
    private final ScannTechReenvioService scannTechReenvioService;
    private final VendaService vendaService;

    /* Creates new form ViewPrincipal */
    public ViewPrincipal() {
        // Must run first: every widget touched below, such as txtNomeDaEmpresa, the buttons and
        // jPanel1, is created inside initComponents, and using them earlier would throw a
        // NullPointerException.
        initComponents();

        EXIBIR_LOGGER = FileConfigService.logAtivo();
        
        // Overwrites the designer text given to this label in initComponents, so the header shows
        // the version string.
        txtNomeDaEmpresa.setText(MotorApplication.VERSAO_APP);

        // Attaches a hover message to each designer button; the two Configurar buttons share the
        // same text because they run the same handler logic.
        PopMessage.build("Configuração de acesso ao banco", PopMessage.INFO, btConfigDb, true);
        PopMessage.build("Configuração de dados do app", PopMessage.INFO, btConfigurar, true);
        PopMessage.build("Configuração de dados do app", PopMessage.INFO, btConfigurarOffline, true);
        PopMessage.build("Fechar janela", PopMessage.PERIGO, btFechar, true);
        PopMessage.build("Fechar janela", PopMessage.PERIGO, btFecharCardOffline, true);
        PopMessage.build("Consultar promoções aceitas", PopMessage.INFO, btConsultarPromocoesAceitas, true);
        PopMessage.build("Consultar reenvio de movimentos", PopMessage.INFO, btConsultaReenvio, true);
        PopMessage.build("Limpar Logs", PopMessage.INFO, btLimparLogs, true);
        PopMessage.build("Vendas pendentes de sincronização", PopMessage.INFO, btVendasPendentes, true);

        // Auditoria Scanntech: botão criado em tempo de execução que abre a tela
        // com o que foi ou não enviado, o motivo, e permite reprocessar.
        javax.swing.JButton btAuditoria = new javax.swing.JButton("Auditoria / Reprocessamento");
        // getResource resolves the icon from the classpath root, like the designer-generated icons
        // in initComponents.
        btAuditoria.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/icons8_time_24px.png")));
        // The frame itself is passed in as the owner of the audit window.
        btAuditoria.addActionListener(evt -> ViewAuditoriaScanntech.abrir(this));
        PopMessage.build("Ver o que foi ou não enviado à Scanntech, o motivo, e reprocessar", PopMessage.INFO, btAuditoria, true);
        // jPanel1 keeps JPanel's default FlowLayout, so adding this button after initComponents
        // places it last, after btConsultarPromocoesAceitas.
        jPanel1.add(btAuditoria);

        // An alpha-zero background is only accepted on an undecorated frame; initComponents has
        // already called setUndecorated(true), which is why this line must come after it.
        setBackground(new Color(0, 0, 0, 0));
        setIconImage(icone);

        // Services are fetched only after the UI exists; a failed lookup here aborts construction,
        // and getIntance then leaves view null.
        this.scannTechUtils = MotorApplication.getBean(ScannTechUtils.class);
        this.scannTechPromocaoService = MotorApplication.getBean(ScannTechPromocaoService.class);
        this.scannTechReenvioService = MotorApplication.getBean(ScannTechReenvioService.class);
        this.vendaService = MotorApplication.getBean(VendaService.class);
        // Fecha a janela com a tecla ESC
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        // ESC behaves like the Fechar button: dispose fires windowClosed, which in turn clears the
        // shared instance.
        Action escapeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes ESC work whichever child component has focus, not only when
        // the root pane itself is focused.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
        this.getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }

    /**
     * Returns the live window or builds a new one. After a close, view is null again, so the next
     * call builds a fresh frame and rereads FileConfigService.logAtivo() along the way.
     */
    public static ViewPrincipal getIntance() {
        if (view == null) {
            view = new ViewPrincipal();
        }
        return view;
    }


    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Designer-managed layout; any change made by hand here must keep every field assignment,
        // because the constructor and the handlers rely on these widgets being non-null.
        panelCentro = new EPanelShadow();
        panelOnline = new EPanelShadow();
        titulo = new PanelRound();
        panelMenu = new JPanel();
        txtNomeDaEmpresa = new JLabel();
        panelCentral = new JPanel();
        panelLog = new EPanelShadow();
        txtTituloLog = new JLabel();
        scroolPane = new JScrollPane();
        txtLog = new JTextArea();
        txtInfoLogs = new JLabel();
        rodape = new PanelRound();
        btConfigurar = new JButton();
        btFechar = new JButton();
        jPanel1 = new JPanel();
        btConfigDb = new JButton();
        btLimparLogs = new JButton();
        btVendasPendentes = new JButton();
        btConsultaReenvio = new JButton();
        btConsultarPromocoesAceitas = new JButton();
        panelOffline = new EPanelShadow();
        panelOfflineTitulo = new PanelRound();
        panelMenu1 = new JPanel();
        txtNomeDaEmpresa1 = new JLabel();
        panelOfflineCentro = new JPanel();
        panelOfflineMsg = new EPanelShadow();
        txtOfflineMensagem = new JLabel();
        panelOfflineRodape = new PanelRound();
        btFecharCardOffline = new JButton();
        btConfigurarOffline = new JButton();

        // DISPOSE_ON_CLOSE releases the frame and fires windowClosed, which is the only place the
        // singleton gets reset.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Serviço de sincronização ScannTech | Nortec");
        setMinimumSize(new Dimension(832, 565));
        // With no native title bar, the Fechar buttons and ESC are the built-in ways to close the
        // window.
        setUndecorated(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        panelCentro.setForeground(new Color(238, 238, 238));
        // The first card added, cardOnline, is the one CardLayout shows initially; cardOffline
        // appears only if something switches cards.
        panelCentro.setLayout(new CardLayout());

        panelOnline.setForeground(new Color(238, 238, 238));
        panelOnline.setLayout(new BorderLayout());

        titulo.setBackground(new Color(43, 131, 201));
        titulo.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        titulo.setMinimumSize(new Dimension(349, 75));
        titulo.setPreferredSize(new Dimension(180, 50));
        titulo.setRoundTopLeft(20);
        titulo.setRoundTopRight(20);
        titulo.setLayout(new BorderLayout());

        panelMenu.setOpaque(false);
        panelMenu.setLayout(new BorderLayout());

        txtNomeDaEmpresa.setFont(new Font("Segoe UI Semibold", 0, 18)); // NOI18N
        txtNomeDaEmpresa.setForeground(new Color(255, 255, 255));
        txtNomeDaEmpresa.setHorizontalAlignment(SwingConstants.CENTER);
        txtNomeDaEmpresa.setIcon(new ImageIcon(getClass().getResource("/img/logo_scanntech.png"))); // NOI18N
        txtNomeDaEmpresa.setText("| Nortec & ScannTech");
        panelMenu.add(txtNomeDaEmpresa, BorderLayout.CENTER);

        titulo.add(panelMenu, BorderLayout.CENTER);

        panelOnline.add(titulo, BorderLayout.NORTH);

        panelCentral.setBackground(new Color(241, 242, 246));
        panelCentral.setLayout(new BorderLayout());

        panelLog.setBackground(new Color(255, 255, 255));
        panelLog.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelLog.setForeground(new Color(255, 255, 255));
        panelLog.setLayout(new BorderLayout());

        txtTituloLog.setFont(new Font("Segoe UI Semibold", 0, 18)); // NOI18N
        txtTituloLog.setForeground(new Color(102, 102, 102));
        txtTituloLog.setHorizontalAlignment(SwingConstants.LEFT);
        txtTituloLog.setText("Logger");
        panelLog.add(txtTituloLog, BorderLayout.NORTH);

        scroolPane.setBackground(new Color(255, 255, 255));
        scroolPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // The log area is output only; text arrives through informarDados and is removed by
        // btLimparLogs.
        txtLog.setEditable(false);
        txtLog.setColumns(20);
        txtLog.setRows(5);
        txtLog.setWrapStyleWord(true);
        txtLog.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        scroolPane.setViewportView(txtLog);

        panelLog.add(scroolPane, BorderLayout.CENTER);

        txtInfoLogs.setFont(new Font("Segoe UI Semibold", 0, 18)); // NOI18N
        txtInfoLogs.setForeground(new Color(102, 102, 102));
        txtInfoLogs.setHorizontalAlignment(SwingConstants.LEFT);
        // txtInfoLogs is given no text here; it is a public field, so other code can set it.
        panelLog.add(txtInfoLogs, BorderLayout.SOUTH);

        panelCentral.add(panelLog, BorderLayout.CENTER);

        panelOnline.add(panelCentral, BorderLayout.CENTER);

        rodape.setBackground(new Color(241, 242, 246));
        rodape.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        rodape.setPreferredSize(new Dimension(50, 50));
        rodape.setRoundBottomLeft(20);
        rodape.setRoundBottomRight(20);
        rodape.setLayout(new BorderLayout());

        btConfigurar.setIcon(new ImageIcon(getClass().getResource("/img/icons8_settings_24px.png"))); // NOI18N
        btConfigurar.setText("Configurar");
        btConfigurar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btConfigurarActionPerformed(evt);
            }
        });
        rodape.add(btConfigurar, BorderLayout.WEST);

        btFechar.setIcon(new ImageIcon(getClass().getResource("/img/icons8_close_24px.png"))); // NOI18N
        btFechar.setText("Fechar");
        btFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btFecharActionPerformed(evt);
            }
        });
        rodape.add(btFechar, BorderLayout.EAST);

        // jPanel1 keeps its default FlowLayout; the buttons appear in the order they are added
        // below.
        jPanel1.setOpaque(false);

        btConfigDb.setIcon(new ImageIcon(getClass().getResource("/img/icons8_database_administrator_24px.png"))); // NOI18N
        btConfigDb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btConfigDbActionPerformed(evt);
            }
        });
        jPanel1.add(btConfigDb);

        btLimparLogs.setIcon(new ImageIcon(getClass().getResource("/img/icons8_waste_24px_1.png"))); // NOI18N
        btLimparLogs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btLimparLogsActionPerformed(evt);
            }
        });
        jPanel1.add(btLimparLogs);

        btVendasPendentes.setIcon(new ImageIcon(getClass().getResource("/img/icons8_rollback_24px.png"))); // NOI18N
        btVendasPendentes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btVendasPendentesActionPerformed(evt);
            }
        });
        jPanel1.add(btVendasPendentes);

        btConsultaReenvio.setIcon(new ImageIcon(getClass().getResource("/img/icons8_reset_24px.png"))); // NOI18N
        btConsultaReenvio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btConsultaReenvioActionPerformed(evt);
            }
        });
        jPanel1.add(btConsultaReenvio);

        btConsultarPromocoesAceitas.setIcon(new ImageIcon(getClass().getResource("/img/icons8_refresh_barcode_24px.png"))); // NOI18N
        btConsultarPromocoesAceitas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btConsultarPromocoesAceitasActionPerformed(evt);
            }
        });
        jPanel1.add(btConsultarPromocoesAceitas);

        rodape.add(jPanel1, BorderLayout.CENTER);

        panelOnline.add(rodape, BorderLayout.SOUTH);

        // These card names are the keys that showCardRoot must receive to switch the visible
        // panel.
        panelCentro.add(panelOnline, "cardOnline");

        panelOffline.setForeground(new Color(238, 238, 238));
        panelOffline.setLayout(new BorderLayout());

        panelOfflineTitulo.setBackground(new Color(43, 131, 201));
        panelOfflineTitulo.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        panelOfflineTitulo.setPreferredSize(new Dimension(180, 40));
        panelOfflineTitulo.setRoundTopLeft(20);
        panelOfflineTitulo.setRoundTopRight(20);
        panelOfflineTitulo.setLayout(new BorderLayout());

        panelMenu1.setOpaque(false);
        panelMenu1.setLayout(new BorderLayout());

        txtNomeDaEmpresa1.setFont(new Font("Segoe UI Semibold", 0, 18)); // NOI18N
        txtNomeDaEmpresa1.setForeground(new Color(255, 255, 255));
        txtNomeDaEmpresa1.setHorizontalAlignment(SwingConstants.CENTER);
        txtNomeDaEmpresa1.setText("MOTOR AI NORTEC");
        panelMenu1.add(txtNomeDaEmpresa1, BorderLayout.CENTER);

        panelOfflineTitulo.add(panelMenu1, BorderLayout.CENTER);

        panelOffline.add(panelOfflineTitulo, BorderLayout.NORTH);

        panelOfflineCentro.setBackground(new Color(241, 242, 246));
        panelOfflineCentro.setLayout(new BorderLayout());

        panelOfflineMsg.setBackground(new Color(255, 255, 255));
        panelOfflineMsg.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelOfflineMsg.setForeground(new Color(255, 255, 255));
        panelOfflineMsg.setLayout(new BorderLayout());

        txtOfflineMensagem.setFont(new Font("Segoe UI Semibold", 0, 18)); // NOI18N
        txtOfflineMensagem.setForeground(new Color(102, 102, 102));
        txtOfflineMensagem.setHorizontalAlignment(SwingConstants.CENTER);
        txtOfflineMensagem.setText("Módulos usados pelo Motor Nortec estão Offline | Favor ativar esse módulo no seu ERP");
        panelOfflineMsg.add(txtOfflineMensagem, BorderLayout.CENTER);

        panelOfflineCentro.add(panelOfflineMsg, BorderLayout.CENTER);

        panelOffline.add(panelOfflineCentro, BorderLayout.CENTER);

        panelOfflineRodape.setBackground(new Color(241, 242, 246));
        panelOfflineRodape.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panelOfflineRodape.setPreferredSize(new Dimension(50, 50));
        panelOfflineRodape.setRoundBottomLeft(20);
        panelOfflineRodape.setRoundBottomRight(20);
        panelOfflineRodape.setLayout(new BorderLayout());

        btFecharCardOffline.setIcon(new ImageIcon(getClass().getResource("/img/icons8_close_24px.png"))); // NOI18N
        btFecharCardOffline.setText("Fechar");
        btFecharCardOffline.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btFecharCardOfflineActionPerformed(evt);
            }
        });
        panelOfflineRodape.add(btFecharCardOffline, BorderLayout.EAST);

        btConfigurarOffline.setIcon(new ImageIcon(getClass().getResource("/img/icons8_settings_24px.png"))); // NOI18N
        btConfigurarOffline.setText("Configurar");
        btConfigurarOffline.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btConfigurarOfflineActionPerformed(evt);
            }
        });
        panelOfflineRodape.add(btConfigurarOffline, BorderLayout.WEST);

        panelOffline.add(panelOfflineRodape, BorderLayout.SOUTH);

        // The offline card reuses the online card's layout: a rounded title bar, a centred message
        // panel and a footer with Configurar and Fechar.
        panelCentro.add(panelOffline, "cardOffline");

        getContentPane().add(panelCentro, BorderLayout.CENTER);

        // pack sizes the frame from its preferred sizes, respecting the minimum set above; passing
        // null to setLocationRelativeTo centres the window on the screen.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // Clears the singleton so that a disposed frame is never returned by getIntance again.
        view = null;
    }//GEN-LAST:event_formWindowClosed

    private void btFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btFecharActionPerformed
        dispose();
    }//GEN-LAST:event_btFecharActionPerformed

    private void btConfigurarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btConfigurarActionPerformed
        // The configuration screen opens only when the master password check passes; this window
        // is disposed first, which resets the singleton through windowClosed.
        if (SenhaUtils.isSenhaMasterValida()) {
            dispose();
            JDialog janela = ViewConfig.getIntance();
            janela.setVisible(true);
        }
    }//GEN-LAST:event_btConfigurarActionPerformed

    private void btFecharCardOfflineActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btFecharCardOfflineActionPerformed
        dispose();
    }//GEN-LAST:event_btFecharCardOfflineActionPerformed

    private void btConsultarPromocoesAceitasActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btConsultarPromocoesAceitasActionPerformed
        consultarPromocoesAceitas();
    }//GEN-LAST:event_btConsultarPromocoesAceitasActionPerformed

    /**
     * Same flow as btConfigurarActionPerformed, wired to the offline card's Configurar button.
     */
    private void btConfigurarOfflineActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btConfigurarOfflineActionPerformed
        if (SenhaUtils.isSenhaMasterValida()) {
            dispose();
            JDialog janela = ViewConfig.getIntance();
            janela.setVisible(true);
        }
    }//GEN-LAST:event_btConfigurarOfflineActionPerformed

    /**
     * The database settings screen is gated by the same master password check as the configuration
     * screens.
     */
    private void btConfigDbActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btConfigDbActionPerformed
        if (SenhaUtils.isSenhaMasterValida()) {
            chamarConfigDb();
        }
    }//GEN-LAST:event_btConfigDbActionPerformed

    private void btConsultaReenvioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btConsultaReenvioActionPerformed
        consultarReenvios();
    }//GEN-LAST:event_btConsultaReenvioActionPerformed

    private void btLimparLogsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btLimparLogsActionPerformed
        // Clears only the on-screen text; whatever the logger has already written elsewhere is
        // untouched.
        txtLog.setText("");
    }//GEN-LAST:event_btLimparLogsActionPerformed

    private void btVendasPendentesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btVendasPendentesActionPerformed
        vendasPendentes();
    }//GEN-LAST:event_btVendasPendentesActionPerformed

    /**
     * Prefixes each entry with DataUtil.dataAtual() and " | ", appends a newline, then moves the
     * caret to the document end so the scroll pane follows the newest entry; for example,
     * informarDados("x") adds the current date text, then " | x", then a line break.
     */
    public void informarDados(String texto) {
        this.txtLog.append(DataUtil.dataAtual() + " | " + texto);
        this.txtLog.append("\n");
        txtLog.setCaretPosition(txtLog.getDocument().getLength());
    }

    /**
     * The frame is disposed before the DB dialog appears; any exception raised while opening that
     * dialog is shown in a message box containing the exception message.
     */
    private void chamarConfigDb() {
        try {
            dispose();
            JDialog janela = ViewConfigDB.getIntance();
            janela.setVisible(true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }

    /**
     * The dashed text already ends with "\n" and informarDados adds another, so each separator
     * carries a timestamp prefix and is followed by a blank line.
     */
    public void addLinha() {
        informarDados("----------------------------------------------------------------------------------------------------------------------------------------------------------\n");
    }

    /**
     * Navega entre os cards do painel raiz (panelCentro) usando CardLayout.
     */
    private void showCardRoot(String card) {
        // The cast holds because initComponents gives panelCentro a CardLayout; CardLayout.show
        // does nothing when no card has the given name.
        CardLayout cl = (CardLayout) this.panelCentro.getLayout();
        cl.show(this.panelCentro, card);
    }

    // <editor-fold defaultstate="collapsed" desc="Métodos">
    private void consultarPromocoesAceitas() {
        // Uma consulta por vez; done() libera o botão.
        btConsultarPromocoesAceitas.setEnabled(false);
        // The network and database work runs off the event thread. The button is disabled just
        // above so that only one query runs at a time, and done() enables it again.
        SwingWorker swingTrabalho = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                try {
                    // A null response skips conversion and saving but still reaches the "Serviços
                    // notificados..." dialog below.
                    PromotionResponse response = scannTechUtils.consultarPromocoes();
                    if(response != null){
                        List<ScannTechPromocao> registros = PromocaoConversor.promocoes(response);
                        registros.forEach(r-> {
                            // A record is saved only if none exists for the same idscanntech and
                            // codigo pair; existing records are left as stored, yet every record
                            // is logged. For example, with codes A and B under id 10 and A already
                            // stored, only B is saved, while both lines are logged.
                            ScannTechPromocao promocao = scannTechPromocaoService.findTopByIdscanntechAndCodigo(r.getIdscanntech(), r.getCodigo());
                            if (promocao == null) {
                                scannTechPromocaoService.salvar(r);
                            }
                            informarDados(r.getNome() + " | " +r.getDescricao()+" Tipo " + r.getTipo() + " start : " + r.getVingencia_inicio() + " end : " + r.getVingencia_fim());
                        });
                        // Collects the distinct promotion ids seen in this response, so [10, 10,
                        // 12] becomes [10, 12], and hands that list to desativarPromocoes.
                        List<Long> ids = registros.stream().map(p->p.getIdscanntech()).distinct().collect(Collectors.toList());
                        scannTechPromocaoService.desativarPromocoes(ids);
                    }
                    // Reached only when no exception was thrown; an error in the loop skips
                    // straight to the catch blocks.
                    JOptionPane.showMessageDialog(null, "Serviços notificados...");
                } catch (CancellationException ex) {
                    log.info("Busca reiniciada pelo usuário!", ex);
                } catch (Exception e) {
                    log.error("Erro : " + e.getMessage(), e);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void done() {
                // done() runs on the event thread after doInBackground ends, whether it succeeded
                // or caught an error, so the button always comes back.
                btConsultarPromocoesAceitas.setEnabled(true);
            }
        };
        swingTrabalho.execute();
    }

    /**
     * No button is disabled before this task starts, so repeated clicks can start several resend
     * queries at once.
     */
    private void consultarReenvios() {
        SwingWorker swingTrabalho = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                try {
                    // The task bean is resolved on each click rather than held in a field, and its
                    // consultar() runs on the worker thread.
                    MotorApplication.getBean(ScannTechReenvioTask.class).consultar();
                    JOptionPane.showMessageDialog(null, "Reenvio consultados...");
                } catch (CancellationException ex) {
                    log.info("Busca reiniciada pelo usuário!", ex);
                } catch (Exception e) {
                    log.error("Erro : " + e.getMessage(), e);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void done() {
                btConsultarPromocoesAceitas.setEnabled(true);
            }
        };
        swingTrabalho.execute();
    }

    private void vendasPendentes() {
        SwingWorker swingTrabalho = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                try {
         
                    // Runs the pending count query on the worker thread and builds the message
                    // from the result, for example "Localizada(s) 3 venda(s) pendente(s) de
                    // envio..".
                    JOptionPane.showMessageDialog(null, "Localizada(s) "+vendaService.quantidadePendentesDeEnvio() +" venda(s) pendente(s) de envio..");
                } catch (CancellationException ex) {
                    log.info("Busca reiniciada pelo usuário!", ex);
                } catch (Exception e) {
                    log.error("Erro : " + e.getMessage(), e);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void done() {
                btConsultarPromocoesAceitas.setEnabled(true);
            }
        };
        swingTrabalho.execute();
    }
    // </editor-fold>

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btConfigDb;
    private JButton btConfigurar;
    private JButton btConfigurarOffline;
    private JButton btConsultaReenvio;
    private JButton btConsultarPromocoesAceitas;
    private JButton btFechar;
    private JButton btFecharCardOffline;
    private JButton btLimparLogs;
    private JButton btVendasPendentes;
    private JPanel jPanel1;
    private JPanel panelCentral;
    private EPanelShadow panelCentro;
    private EPanelShadow panelLog;
    private JPanel panelMenu;
    private JPanel panelMenu1;
    private EPanelShadow panelOffline;
    private JPanel panelOfflineCentro;
    private EPanelShadow panelOfflineMsg;
    private PanelRound panelOfflineRodape;
    private PanelRound panelOfflineTitulo;
    private EPanelShadow panelOnline;
    private PanelRound rodape;
    private JScrollPane scroolPane;
    private PanelRound titulo;
    public JLabel txtInfoLogs;
    /**
     * Sole target of informarDados and btLimparLogs; the worker tasks append to it through
     * informarDados.
     */
    private JTextArea txtLog;
    /**
     * Public label: the constructor replaces its designer text with the version string, and other
     * classes can reach it directly.
     */
    public JLabel txtNomeDaEmpresa;
    public JLabel txtNomeDaEmpresa1;
    public JLabel txtOfflineMensagem;
    public JLabel txtTituloLog;
    // End of variables declaration//GEN-END:variables
}
