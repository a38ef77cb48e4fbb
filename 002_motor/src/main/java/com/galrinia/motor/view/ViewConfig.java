/*
 * A modal, undecorated Swing dialog that shows the application's integration settings, loads them
 * from FileConfigService when it is built, and writes them back when the user saves. The
 * constructor first builds the widget tree in initComponents, then attaches hover messages to the
 * two buttons, and then fills the fields through popular(). salvar() reads every field, puts a
 * fixed fallback in any blank one, hands a fresh ConfigApp to FileConfigService.gravarConfigApp
 * and then ends the JVM, so changes apply only on the next start. Closing the dialog disposes it
 * and shows the main view again.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.componente.message.PopMessage;
import com.galrinia.motor.componente.panelborda.EPanelShadow;
import com.galrinia.motor.componente.panelborda.PanelRound;
import com.galrinia.motor.componente.textfield.ETextField;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.FileConfigService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Extends JDialog so it can be modal over the main view; a single shared instance is handed out
 * through getIntance().
 */
public class ViewConfig extends javax.swing.JDialog {

    /**
     * Lazily created shared instance; it stays set after dispose(), so later calls to getIntance()
     * return the same dialog object.
     */
    private static ViewConfig view = null;
    
    /**
     * The order matters: initComponents must run first, because PopMessage.build receives btFechar
     * and btGravar and they would still be null before it.
     */
    public ViewConfig() {
        initComponents();
        // Attaches hover messages to the two footer buttons; the PERIGO and INFO levels set each
        // message's style.
        PopMessage.build("Fechar janela de configuração", PopMessage.PERIGO, btFechar, true);
        PopMessage.build("Gravar informações", PopMessage.INFO, btGravar, true);
        // A fully transparent window background lets the rounded corners of titulo and rodape show
        // without a rectangular frame; AWT accepts a colour with alpha below 255 only on an
        // undecorated window, so setUndecorated(true) inside initComponents must run before this
        // line.
        setBackground(new Color(0, 0, 0, 0));
        // Being modal, setVisible(true) on this dialog blocks its caller until the dialog is
        // disposed.
        setModal(true);
        // Fields are loaded only here, once per instance; reopening the same cached dialog does
        // not reload them from the file.
        popular();
    }
    
    /**
     * Lazy singleton: the first call builds the dialog, which reads the config file right away,
     * and each later call returns that same object.
     */
    public static ViewConfig getIntance() {
        if (view == null) {
            view = new ViewConfig();
        }
        return view;
    }

    /**
     * Builds the whole layout: a shadowed outer panel with a rounded blue title bar at the top, an
     * absolutely positioned form in the centre and a rounded footer holding the two buttons at the
     * bottom.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every text input is wrapped in its own EPanelShadow (panelNome5 to panelNome20) that
        // supplies the yellow box and the padding around the field.
        panelCentro = new EPanelShadow();
        titulo = new PanelRound();
        panelMenu = new JPanel();
        txtNomeDaEmpresa = new JLabel();
        panelCentral = new JPanel();
        panelNome7 = new EPanelShadow();
        txtUsuario = new JTextField();
        panelNome8 = new EPanelShadow();
        txtSenha = new ETextField();
        jLabel5 = new JLabel();
        panelNome5 = new EPanelShadow();
        txtUrl1 = new ETextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        panelNome6 = new EPanelShadow();
        txtEmpresa = new ETextField();
        jLabel8 = new JLabel();
        jLabel14 = new JLabel();
        panelNome15 = new EPanelShadow();
        txtIntervaloSegundos = new ETextField();
        txtAtivar = new JCheckBox();
        jLabel3 = new JLabel();
        panelNome9 = new EPanelShadow();
        txtUrl2 = new ETextField();
        jLabel6 = new JLabel();
        panelNome10 = new EPanelShadow();
        txtUrl3 = new ETextField();
        jLabel10 = new JLabel();
        panelNome11 = new EPanelShadow();
        txtLocal = new ETextField();
        jLabel15 = new JLabel();
        panelNome16 = new EPanelShadow();
        txtDataInicio = new ETextField();
        txtAtivarLog = new JCheckBox();
        jLabel16 = new JLabel();
        panelNome17 = new EPanelShadow();
        txtHoraConsultaReenvio = new ETextField();
        jLabel17 = new JLabel();
        panelNome18 = new EPanelShadow();
        txtMinutoConsultaReenvio = new ETextField();
        jLabel18 = new JLabel();
        panelNome19 = new EPanelShadow();
        txtHoraEnvioFechamentos = new ETextField();
        jLabel19 = new JLabel();
        panelNome20 = new EPanelShadow();
        txtMinutosEnvioTicket = new ETextField();
        rodape = new PanelRound();
        btGravar = new JButton();
        btFechar = new JButton();

        // DISPOSE_ON_CLOSE frees the window's native resources but leaves the static instance in
        // place, so it can be shown again later.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMaximumSize(new Dimension(696, 325));
        setMinimumSize(new Dimension(696, 325));
        // Without decorations there is no title-bar close button; the Fechar button is then the
        // only built-in way to leave the dialog.
        setUndecorated(true);
        // pack() at the end sizes the window from preferred sizes, so this 796x532 value, not the
        // 696x325 min and max, is what pack() starts from.
        setPreferredSize(new Dimension(796, 532));

        panelCentro.setForeground(new Color(238, 238, 238));
        panelCentro.setLayout(new BorderLayout());

        titulo.setBackground(new Color(43, 131, 201));
        titulo.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        titulo.setPreferredSize(new Dimension(180, 40));
        // Only the top corners of the title bar are rounded; rodape rounds the bottom ones, so
        // together they outline one rounded card.
        titulo.setRoundTopLeft(20);
        titulo.setRoundTopRight(20);
        titulo.setLayout(new BorderLayout());

        panelMenu.setOpaque(false);
        panelMenu.setLayout(new BorderLayout());

        txtNomeDaEmpresa.setFont(new java.awt.Font("Segoe UI Semibold", 0, 18)); // NOI18N
        txtNomeDaEmpresa.setForeground(new Color(255, 255, 255));
        txtNomeDaEmpresa.setHorizontalAlignment(SwingConstants.CENTER);
        txtNomeDaEmpresa.setText("CONFIGURAÇÃO DA APLICAÇÃO");
        panelMenu.add(txtNomeDaEmpresa, BorderLayout.CENTER);

        titulo.add(panelMenu, BorderLayout.CENTER);

        panelCentro.add(titulo, BorderLayout.NORTH);

        panelCentral.setBackground(new Color(241, 242, 246));
        // AbsoluteLayout places each child by the x, y, width, height in its AbsoluteConstraints;
        // a width or height of -1 means the child's preferred size.
        panelCentral.setLayout(new AbsoluteLayout());

        panelNome7.setBackground(new Color(255, 255, 204));
        panelNome7.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome7.setForeground(new Color(255, 255, 204));
        panelNome7.setLayout(new BorderLayout());

        // The user field is a plain JTextField, unlike the other inputs, which are ETextField; it
        // is made non-opaque so the yellow panel behind it shows through.
        txtUsuario.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
        txtUsuario.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtUsuario.setOpaque(false);
        panelNome7.add(txtUsuario, BorderLayout.CENTER);

        // At x 20, y 55 and 380 px wide, the user box lines up horizontally with the three URL
        // boxes placed below it.
        panelCentral.add(panelNome7, new AbsoluteConstraints(20, 55, 380, 50));

        panelNome8.setBackground(new Color(255, 255, 204));
        panelNome8.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome8.setForeground(new Color(255, 255, 204));
        panelNome8.setLayout(new BorderLayout());

        // The 10 px empty border on the wrapping panel and the 1 px border here keep the text
        // inset inside the yellow box.
        txtSenha.setBackground(new Color(255, 255, 204));
        txtSenha.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtSenha.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
        panelNome8.add(txtSenha, BorderLayout.CENTER);

        panelCentral.add(panelNome8, new AbsoluteConstraints(20, 130, 260, 50));

        jLabel5.setText("Senha");
        // Each label sits just above its box: this one at y 110 heads the password box that starts
        // at y 130.
        panelCentral.add(jLabel5, new AbsoluteConstraints(30, 110, 60, -1));

        panelNome5.setBackground(new Color(255, 255, 204));
        panelNome5.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome5.setForeground(new Color(255, 255, 204));
        panelNome5.setLayout(new BorderLayout());

        txtUrl1.setBackground(new Color(255, 255, 204));
        txtUrl1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtUrl1.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
        panelNome5.add(txtUrl1, BorderLayout.CENTER);

        panelCentral.add(panelNome5, new AbsoluteConstraints(20, 200, 380, 50));

        jLabel1.setText("Url 1");
        panelCentral.add(jLabel1, new AbsoluteConstraints(30, 180, 60, 20));

        jLabel2.setText("Empresa");
        panelCentral.add(jLabel2, new AbsoluteConstraints(290, 110, 100, -1));

        panelNome6.setBackground(new Color(255, 255, 204));
        panelNome6.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome6.setForeground(new Color(255, 255, 204));
        panelNome6.setLayout(new BorderLayout());

        txtEmpresa.setBackground(new Color(255, 255, 204));
        txtEmpresa.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtEmpresa.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
        panelNome6.add(txtEmpresa, BorderLayout.CENTER);

        panelCentral.add(panelNome6, new AbsoluteConstraints(280, 130, 120, 50));

        jLabel8.setText("Usuário");
        panelCentral.add(jLabel8, new AbsoluteConstraints(30, 40, -1, -1));

        jLabel14.setText("Min. cons. promoção");
        panelCentral.add(jLabel14, new AbsoluteConstraints(530, 40, 130, 20));

        panelNome15.setBackground(new Color(255, 255, 204));
        panelNome15.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome15.setForeground(new Color(255, 255, 204));
        panelNome15.setLayout(new BorderLayout());

        // The value of this field is stored through setScanntechIntervaloMinutos in salvar() and
        // read back from getScanntechIntervaloMinutos in popular().
        txtIntervaloSegundos.setBackground(new Color(255, 255, 204));
        txtIntervaloSegundos.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtIntervaloSegundos.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
        panelNome15.add(txtIntervaloSegundos, BorderLayout.CENTER);

        panelCentral.add(panelNome15, new AbsoluteConstraints(520, 55, 130, 50));

        // Checkbox state becomes the text "sim" or "nao" in the saved config; see salvar() and
        // popular().
        txtAtivar.setText("Ativar");
        txtAtivar.setOpaque(false);
        panelCentral.add(txtAtivar, new AbsoluteConstraints(30, 10, 70, 20));

        jLabel3.setText("Url 2");
        panelCentral.add(jLabel3, new AbsoluteConstraints(30, 250, 60, 20));

        panelNome9.setBackground(new Color(255, 255, 204));
        panelNome9.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome9.setForeground(new Color(255, 255, 204));
        panelNome9.setLayout(new BorderLayout());

        txtUrl2.setBackground(new Color(255, 255, 204));
        txtUrl2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtUrl2.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
        panelNome9.add(txtUrl2, BorderLayout.CENTER);

        panelCentral.add(panelNome9, new AbsoluteConstraints(20, 270, 380, 50));

        jLabel6.setText("Url 3");
        panelCentral.add(jLabel6, new AbsoluteConstraints(30, 320, 60, 20));

        panelNome10.setBackground(new Color(255, 255, 204));
        panelNome10.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome10.setForeground(new Color(255, 255, 204));
        panelNome10.setLayout(new BorderLayout());

        txtUrl3.setBackground(new Color(255, 255, 204));
        txtUrl3.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtUrl3.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
        panelNome10.add(txtUrl3, BorderLayout.CENTER);

        panelCentral.add(panelNome10, new AbsoluteConstraints(20, 340, 380, 50));

        jLabel10.setText("Local");
        panelCentral.add(jLabel10, new AbsoluteConstraints(406, 40, 130, -1));

        panelNome11.setBackground(new Color(255, 255, 204));
        panelNome11.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome11.setForeground(new Color(255, 255, 204));
        panelNome11.setLayout(new BorderLayout());

        txtLocal.setBackground(new Color(255, 255, 204));
        txtLocal.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtLocal.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
        panelNome11.add(txtLocal, BorderLayout.CENTER);

        panelCentral.add(panelNome11, new AbsoluteConstraints(400, 55, 120, 50));

        jLabel15.setText("Início");
        panelCentral.add(jLabel15, new AbsoluteConstraints(660, 40, 80, 20));

        panelNome16.setBackground(new Color(255, 255, 204));
        panelNome16.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome16.setForeground(new Color(255, 255, 204));
        panelNome16.setLayout(new BorderLayout());

        txtDataInicio.setBackground(new Color(255, 255, 204));
        txtDataInicio.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtDataInicio.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
        panelNome16.add(txtDataInicio, BorderLayout.CENTER);

        panelCentral.add(panelNome16, new AbsoluteConstraints(650, 55, 120, 50));

        txtAtivarLog.setText("Ativar log");
        txtAtivarLog.setOpaque(false);
        panelCentral.add(txtAtivarLog, new AbsoluteConstraints(110, 10, 160, 20));

        jLabel16.setText("Hora cons. reenvio");
        panelCentral.add(jLabel16, new AbsoluteConstraints(410, 110, 110, 20));

        panelNome17.setBackground(new Color(255, 255, 204));
        panelNome17.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome17.setForeground(new Color(255, 255, 204));
        panelNome17.setLayout(new BorderLayout());

        txtHoraConsultaReenvio.setBackground(new Color(255, 255, 204));
        txtHoraConsultaReenvio.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtHoraConsultaReenvio.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
        panelNome17.add(txtHoraConsultaReenvio, BorderLayout.CENTER);

        panelCentral.add(panelNome17, new AbsoluteConstraints(400, 130, 120, 50));

        jLabel17.setText("Min. cons. reenvio");
        panelCentral.add(jLabel17, new AbsoluteConstraints(530, 110, 110, 20));

        panelNome18.setBackground(new Color(255, 255, 204));
        panelNome18.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome18.setForeground(new Color(255, 255, 204));
        panelNome18.setLayout(new BorderLayout());

        txtMinutoConsultaReenvio.setBackground(new Color(255, 255, 204));
        txtMinutoConsultaReenvio.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtMinutoConsultaReenvio.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
        panelNome18.add(txtMinutoConsultaReenvio, BorderLayout.CENTER);

        panelCentral.add(panelNome18, new AbsoluteConstraints(520, 130, 130, 50));

        jLabel18.setText("Hora envio fechamento");
        panelCentral.add(jLabel18, new AbsoluteConstraints(410, 180, -1, 20));

        panelNome19.setBackground(new Color(255, 255, 204));
        panelNome19.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome19.setForeground(new Color(255, 255, 204));
        panelNome19.setLayout(new BorderLayout());

        txtHoraEnvioFechamentos.setBackground(new Color(255, 255, 204));
        txtHoraEnvioFechamentos.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtHoraEnvioFechamentos.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
        panelNome19.add(txtHoraEnvioFechamentos, BorderLayout.CENTER);

        panelCentral.add(panelNome19, new AbsoluteConstraints(400, 200, 120, 50));

        jLabel19.setText("Min. envio ticket");
        panelCentral.add(jLabel19, new AbsoluteConstraints(410, 250, 110, 20));

        panelNome20.setBackground(new Color(255, 255, 204));
        panelNome20.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome20.setForeground(new Color(255, 255, 204));
        panelNome20.setLayout(new BorderLayout());

        txtMinutosEnvioTicket.setBackground(new Color(255, 255, 204));
        txtMinutosEnvioTicket.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtMinutosEnvioTicket.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
        panelNome20.add(txtMinutosEnvioTicket, BorderLayout.CENTER);

        // The right-hand column runs from x 400 to about 770, beside the 380 px left column that
        // starts at x 20.
        panelCentral.add(panelNome20, new AbsoluteConstraints(400, 270, 130, 50));

        panelCentro.add(panelCentral, BorderLayout.CENTER);

        rodape.setBackground(new Color(241, 242, 246));
        rodape.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // A preferred height of 50 px gives the footer a fixed strip under the form in the
        // BorderLayout SOUTH slot.
        rodape.setPreferredSize(new Dimension(50, 50));
        rodape.setRoundBottomLeft(20);
        rodape.setRoundBottomRight(20);
        rodape.setLayout(new BorderLayout());

        // getResource resolves the icon from the classpath root; if the image is not found it
        // returns null and the ImageIcon cannot be built.
        btGravar.setIcon(new ImageIcon(getClass().getResource("/img/icons8_save_close_24px.png"))); // NOI18N
        btGravar.setText("Gravar");
        // The anonymous listeners only forward to the named handlers, which hold the actual
        // behaviour.
        btGravar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btGravarActionPerformed(evt);
            }
        });
        rodape.add(btGravar, BorderLayout.WEST);

        btFechar.setIcon(new ImageIcon(getClass().getResource("/img/icons8_close_24px.png"))); // NOI18N
        btFechar.setText("Fechar");
        btFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btFecharActionPerformed(evt);
            }
        });
        rodape.add(btFechar, BorderLayout.EAST);

        panelCentro.add(rodape, BorderLayout.SOUTH);

        getContentPane().add(panelCentro, BorderLayout.CENTER);

        // pack() must come after every child is added, because it computes the window size from
        // the finished component tree.
        pack();
        // A null reference component centres the dialog on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Closes this dialog and brings the main view back; nothing typed in the fields is saved on
     * this path.
     */
    private void btFecharActionPerformed(ActionEvent evt) {
        // dispose() comes first so the modal dialog is gone before the main view is shown again.
        dispose();
        // ViewPrincipal.getIntance() returns that view's shared instance, the same pattern this
        // class uses.
        ViewPrincipal.getIntance().setVisible(true);
    }

    /**
     * Saving is the only action; on success salvar() ends the whole process, so this handler does
     * not return.
     */
    private void btGravarActionPerformed(ActionEvent evt) {
        salvar();
    }
    
    /**
     * Builds a new ConfigApp from the form alone, so each setting comes from a field on screen or
     * from its fallback here and none is merged from the stored file.
     */
    private void salvar() {
        try {
       
            // A fresh object rather than the one read in popular(), so every saved value must be
            // set below.
            ConfigApp config = new ConfigApp();
            
            // Checkbox to text: selected gives "sim", cleared gives "nao"; popular() reverses this
            // by comparing the stored value with "sim".
            String ativo = txtAtivar.isSelected() ? "sim" : "nao";
            String log = txtAtivarLog.isSelected() ? "sim": "nao";
            
            // Each value is trimmed, so an entry such as "  14 " is saved as "14" and an entry of
            // only spaces becomes empty and then falls through to its fallback below.
            String usuario = txtUsuario.getText().trim();
            String senha = txtSenha.getText().trim();
            String url1 = txtUrl1.getText().trim();
            String url2 = txtUrl2.getText().trim();
            String url3 = txtUrl3.getText().trim();
            String empresa = txtEmpresa.getText().trim();
            String local = txtLocal.getText().trim();
            String intervalo = txtIntervaloSegundos.getText().trim();
            String horaconsultareenvio = txtHoraConsultaReenvio.getText().trim();
            String minutoconsultareenvio = txtMinutoConsultaReenvio.getText().trim();
            String dataInicio = txtDataInicio.getText().trim();
            String horaenviofechamento = txtHoraEnvioFechamentos.getText().trim();
            String minutoenvioticket = txtMinutosEnvioTicket.getText().trim();
            
            
            
             // Any blank field gets a fixed fallback; StringUtils.isBlank is true for empty or
             // whitespace-only text. Numeric and date fields are not range-checked or parsed here,
             // so a typed "99" for an hour is saved as-is.
             if (StringUtils.isBlank(usuario)) {
                usuario = "integrador_test@demo.example";
            }
             if (StringUtils.isBlank(senha)) {
                senha = "<senha>";
            }
            if (StringUtils.isBlank(url1)) {
                url1 = "http://br.homo.apipdv.scanntech.com";
            }
            if (StringUtils.isBlank(url2)) {
                url2 = "http://parceiro1.scanntech.com";
            }
             if (StringUtils.isBlank(url3)) {
                url3 = "http://parceiro2.scanntech.com";
             }
            if (StringUtils.isBlank(empresa)) {
                empresa = "74784";
            }
            if (StringUtils.isBlank(local)) {
                local = "1";
            }
            if (StringUtils.isBlank(intervalo)) {
                intervalo = "20";
            }
            if (StringUtils.isBlank(horaconsultareenvio)) {
                horaconsultareenvio = "14";
            }
            if (StringUtils.isBlank(minutoconsultareenvio)) {
                minutoconsultareenvio = "30";
            }
             if (StringUtils.isBlank(horaenviofechamento)) {
                horaenviofechamento = "12";
            }
             if (StringUtils.isBlank(minutoenvioticket)) {
                minutoenvioticket = "20";
            }
            if (StringUtils.isBlank(dataInicio)) {
                dataInicio = "2024-04-01";
            }
            
           // Each setter takes the text value; the mapping is one field to one setter, with the
           // interval field going to the minutes setter.
           config.setScanntechAtivo(ativo);
           config.setScanntechLog(log);
           config.setScanntechUsuario(usuario);
           config.setScanntechSenha(senha);
           config.setScanntechUrl_1(url1);
           config.setScanntechUrl_2(url2);
           config.setScanntechUrl_3(url3);
           config.setScanntechEmpresa(empresa);
           config.setScanntechLocal(local);
           config.setScanntechIntervaloMinutos(intervalo);
           config.setScanntechHoraConsultaReenvio(horaconsultareenvio);
           config.setScanntechMinutoConsultaReenvio(minutoconsultareenvio);
           config.setScanntechDataInicio(dataInicio);
           config.setScanntechHoraEnvioFechamento(horaenviofechamento);
           config.setScanntechMinutosEnvioTicket(minutoenvioticket);
           
           // If writing fails, the exception skips the success message and the exit, so control
           // goes to the catch block and the dialog stays open for another try.
           FileConfigService.gravarConfigApp(config);
           
           // the new configuration only takes effect after a restart
           JOptionPane.showMessageDialog(null, "Gravado com sucesso\nAbra a aplicação novamente!");
           // System.exit(0) ends the whole JVM, including the main view, right after the user
           // dismisses the message.
           System.exit(0);
           
        } catch (Exception e) {
            // Errors are printed and also shown in a message dialog with no parent window, which
            // appears centred on the screen.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }
    
    /**
     * Copies each stored value into its widget; called only from the constructor.
     */
    private void popular() {
        
        try {
            
            // If reading throws, no field is set and every input keeps its empty initial state,
            // which salvar() would then replace with fallbacks.
            ConfigApp config = FileConfigService.lerConfigApp();
            
            // "sim".equals(...) is false for null or any other text, so a missing or unexpected
            // value leaves the box unchecked.
            txtAtivar.setSelected("sim".equals(config.getScanntechAtivo()));
            txtAtivarLog.setSelected("sim".equals(config.getScanntechLog()));
            // Text fields receive stored values exactly as read, with no trimming or fallback
            // applied here.
            txtUsuario.setText(config.getScanntechUsuario());
            txtSenha.setText(config.getScanntechSenha());
            txtUrl1.setText(config.getScanntechUrl_1());
            txtUrl2.setText(config.getScanntechUrl_2());
            txtUrl3.setText(config.getScanntechUrl_3());
            txtEmpresa.setText(config.getScanntechEmpresa());
            txtLocal.setText(config.getScanntechLocal());
            // The interval value is read from the minutes getter, matching the setter used in
            // salvar().
            txtIntervaloSegundos.setText(config.getScanntechIntervaloMinutos());
            txtHoraConsultaReenvio.setText(config.getScanntechHoraConsultaReenvio());
            txtMinutoConsultaReenvio.setText(config.getScanntechMinutoConsultaReenvio());
            txtHoraEnvioFechamentos.setText(config.getScanntechHoraEnvioFechamento());
            txtMinutosEnvioTicket.setText(config.getScanntechMinutosEnvioTicket());
            txtDataInicio.setText(config.getScanntechDataInicio());

        } catch (Exception e) {
            // The same error handling as in salvar(): a stack trace and a message dialog, after
            // which the dialog still opens.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
       
    }

    /**
     * Widget fields assigned in initComponents; none of them is usable before that method has run.
     */
    private javax.swing.JButton btFechar;
    private javax.swing.JButton btGravar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel panelCentral;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelCentro;
    private javax.swing.JPanel panelMenu;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome10;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome11;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome15;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome16;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome17;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome18;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome19;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome20;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome5;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome6;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome7;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome8;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome9;
    private PanelRound rodape;
    private PanelRound titulo;
    /**
     * The two checkboxes map to the "sim"/"nao" active and log settings.
     */
    private JCheckBox txtAtivar;
    private JCheckBox txtAtivarLog;
    private com.galrinia.motor.componente.textfield.ETextField txtDataInicio;
    private com.galrinia.motor.componente.textfield.ETextField txtEmpresa;
    private com.galrinia.motor.componente.textfield.ETextField txtHoraConsultaReenvio;
    private com.galrinia.motor.componente.textfield.ETextField txtHoraEnvioFechamentos;
    /**
     * Holds the interval value, stored through the minutes setter.
     */
    private com.galrinia.motor.componente.textfield.ETextField txtIntervaloSegundos;
    private com.galrinia.motor.componente.textfield.ETextField txtLocal;
    private com.galrinia.motor.componente.textfield.ETextField txtMinutoConsultaReenvio;
    private com.galrinia.motor.componente.textfield.ETextField txtMinutosEnvioTicket;
    /**
     * The only public widget: the title label, whose text reads "CONFIGURAÇÃO DA APLICAÇÃO" after
     * initComponents.
     */
    public javax.swing.JLabel txtNomeDaEmpresa;
    private com.galrinia.motor.componente.textfield.ETextField txtSenha;
    private com.galrinia.motor.componente.textfield.ETextField txtUrl1;
    private com.galrinia.motor.componente.textfield.ETextField txtUrl2;
    private com.galrinia.motor.componente.textfield.ETextField txtUrl3;
    /**
     * Declared as a plain JTextField, matching how it is built in initComponents, unlike the
     * ETextField inputs around it.
     */
    private javax.swing.JTextField txtUsuario;
}
