/*
 * Shows a modal, undecorated dialog for editing the database connection settings (URL, user,
 * password), which are read and written through FileConfigService. The constructor builds the
 * form, attaches hover messages through PopMessage and then calls popular(), which fills the URL
 * and the decrypted user from the stored config. Saving goes through gravaConfig(), using either
 * the typed values (salvar) or a fixed default set (redefinirConfig). After a successful save the
 * whole process ends with System.exit(0), so the new settings apply only when the application
 * starts again. Closing instead disposes the dialog and shows the main view, and getIntance()
 * hands out one shared instance.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.componente.message.PopMessage;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.system.FileConfigService;
import com.galrinia.motor.util.Encryption;

import java.awt.Color;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewConfigDB extends javax.swing.JDialog {

    /**
     * Used only to record the messages of failures while reading the stored configuration.
     */
    private static final Logger log = LoggerFactory.getLogger(ViewConfigDB.class);

    /**
     * Shared instance, built on the first getIntance() call and never cleared, even after
     * dispose(). Because popular() runs only in the constructor, showing this instance again shows
     * the values loaded when it was first created.
     */
    private static ViewConfigDB view;

    /**
     * initComponents() must run first, because the PopMessage calls and popular() use the buttons
     * and text fields it creates. Before that call those fields are still null.
     */
    public ViewConfigDB() {
        initComponents();
        PopMessage.build("Fechar janela de configuração", PopMessage.PERIGO, btFechar, true);
        PopMessage.build("Gravar informações", PopMessage.INFO, btGravar, true);
        PopMessage.build("Redefinir dados para o padrão", PopMessage.INFO, btRedefinirPadrao, true);
        // A background with alpha 0 makes the undecorated window transparent behind its content,
        // so the rounded corners of titulo and rodape are not drawn over a rectangle.
        setBackground(new Color(0, 0, 0, 0));
        // Being modal, a later setVisible(true) blocks its caller until this dialog is disposed.
        setModal(true);
        // A read failure inside popular() is caught and shown there, so construction still
        // completes and the fields stay empty.
        popular();
    }

    /**
     * Returns the cached dialog after the first call, so the config file is read only once for the
     * life of the process.
     */
    public static ViewConfigDB getIntance() {
        if (view == null) {
            view = new ViewConfigDB();
        }
        return view;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelCentro = new com.galrinia.motor.componente.panelborda.EPanelShadow();
        titulo = new com.galrinia.motor.componente.panelborda.PanelRound();
        panelMenu = new javax.swing.JPanel();
        txtNomeDaEmpresa = new javax.swing.JLabel();
        panelCentral = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        panelNome5 = new com.galrinia.motor.componente.panelborda.EPanelShadow();
        txtUrl = new javax.swing.JTextField();
        panelNome6 = new com.galrinia.motor.componente.panelborda.EPanelShadow();
        txtSenha = new javax.swing.JTextField();
        panelNome7 = new com.galrinia.motor.componente.panelborda.EPanelShadow();
        txtUsuario = new javax.swing.JTextField();
        rodape = new com.galrinia.motor.componente.panelborda.PanelRound();
        btGravar = new javax.swing.JButton();
        btFechar = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        btRedefinirPadrao = new javax.swing.JButton();

        // Closing the window disposes it but keeps the object, which matches how the shared
        // instance is reused.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Minimum, maximum and preferred sizes are all 620x297, so pack() cannot resize the dialog
        // and the absolute positions below fit inside it.
        setMaximumSize(new java.awt.Dimension(620, 297));
        setMinimumSize(new java.awt.Dimension(620, 297));
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(620, 297));

        panelCentro.setForeground(new java.awt.Color(238, 238, 238));
        panelCentro.setLayout(new java.awt.BorderLayout());

        titulo.setBackground(new java.awt.Color(43, 131, 201));
        titulo.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5));
        titulo.setPreferredSize(new java.awt.Dimension(180, 40));
        titulo.setRoundTopLeft(20);
        titulo.setRoundTopRight(20);
        titulo.setLayout(new java.awt.BorderLayout());

        panelMenu.setOpaque(false);
        panelMenu.setLayout(new java.awt.BorderLayout());

        txtNomeDaEmpresa.setFont(new java.awt.Font("Segoe UI Semibold", 0, 18)); // NOI18N
        txtNomeDaEmpresa.setForeground(new java.awt.Color(255, 255, 255));
        txtNomeDaEmpresa.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        txtNomeDaEmpresa.setText("CONFIGURAÇÃO DE ACESSO AO BANCO DE DADOS");
        panelMenu.add(txtNomeDaEmpresa, java.awt.BorderLayout.CENTER);

        titulo.add(panelMenu, java.awt.BorderLayout.CENTER);

        panelCentro.add(titulo, java.awt.BorderLayout.NORTH);

        panelCentral.setBackground(new java.awt.Color(241, 242, 246));
        // AbsoluteLayout places each child at fixed pixel constraints (x, y, width, height), where
        // -1 means the preferred size for that dimension.
        panelCentral.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel1.setText("Url de conexão com o banco de dados");
        // With (30, 10, -1, 20) the label keeps its preferred width and is forced to 20 pixels
        // high, sitting just above the URL box at y=30.
        panelCentral.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 10, -1, 20));

        jLabel3.setText("Senha");
        panelCentral.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 80, 130, -1));

        jLabel4.setText("Usuário");
        panelCentral.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 80, -1, -1));

        panelNome5.setBackground(new java.awt.Color(255, 255, 204));
        panelNome5.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome5.setForeground(new java.awt.Color(255, 255, 204));
        panelNome5.setLayout(new java.awt.BorderLayout());

        txtUrl.setBackground(new java.awt.Color(255, 255, 204));
        txtUrl.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
        txtUrl.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        panelNome5.add(txtUrl, java.awt.BorderLayout.CENTER);

        // The URL box runs from x=20 to x=600, the same span that the user and password boxes
        // share below it.
        panelCentral.add(panelNome5, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, 580, 50));

        panelNome6.setBackground(new java.awt.Color(255, 255, 204));
        panelNome6.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome6.setForeground(new java.awt.Color(255, 255, 204));
        panelNome6.setLayout(new java.awt.BorderLayout());

        txtSenha.setBackground(new java.awt.Color(255, 255, 204));
        txtSenha.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
        txtSenha.setBorder(null);
        txtSenha.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtSenhaKeyPressed(evt);
            }
        });
        panelNome6.add(txtSenha, java.awt.BorderLayout.CENTER);

        // The password box starts at x=310, where the user box (20 + 290) ends, and ends at 600 to
        // line up with the right edge of the URL box.
        panelCentral.add(panelNome6, new org.netbeans.lib.awtextra.AbsoluteConstraints(310, 95, 290, 50));

        panelNome7.setBackground(new java.awt.Color(255, 255, 204));
        panelNome7.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelNome7.setForeground(new java.awt.Color(255, 255, 204));
        panelNome7.setLayout(new java.awt.BorderLayout());

        txtUsuario.setBackground(new java.awt.Color(255, 255, 204));
        txtUsuario.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
        txtUsuario.setBorder(null);
        txtUsuario.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtUsuarioKeyPressed(evt);
            }
        });
        panelNome7.add(txtUsuario, java.awt.BorderLayout.CENTER);

        panelCentral.add(panelNome7, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 95, 290, 50));

        panelCentro.add(panelCentral, java.awt.BorderLayout.CENTER);

        rodape.setBackground(new java.awt.Color(241, 242, 246));
        rodape.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        rodape.setPreferredSize(new java.awt.Dimension(50, 50));
        rodape.setRoundBottomLeft(20);
        rodape.setRoundBottomRight(20);
        rodape.setLayout(new java.awt.BorderLayout());

        // The icons are loaded from /img on the classpath, and getResource returns null when a
        // file is missing, which makes the ImageIcon constructor fail.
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

        jPanel1.setOpaque(false);

        btRedefinirPadrao.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/icons8_reset_24px.png"))); // NOI18N
        btRedefinirPadrao.setText("Redefinir para padrão");
        btRedefinirPadrao.setPreferredSize(new java.awt.Dimension(200, 35));
        btRedefinirPadrao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btRedefinirPadraoActionPerformed(evt);
            }
        });
        jPanel1.add(btRedefinirPadrao);

        rodape.add(jPanel1, java.awt.BorderLayout.CENTER);

        panelCentro.add(rodape, java.awt.BorderLayout.SOUTH);

        getContentPane().add(panelCentro, java.awt.BorderLayout.CENTER);

        // pack() lays out the fixed-size content, and a null reference centres the dialog on the
        // screen.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only this dialog is disposed, and the main view's shared instance is made visible again.
     */
    private void btFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btFecharActionPerformed
        this.dispose();
        ViewPrincipal.getIntance().setVisible(true);
    }//GEN-LAST:event_btFecharActionPerformed

    private void btRedefinirPadraoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btRedefinirPadraoActionPerformed
        redefinirConfig();
    }//GEN-LAST:event_btRedefinirPadraoActionPerformed

    private void btGravarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btGravarActionPerformed
        salvar();
    }//GEN-LAST:event_btGravarActionPerformed

    private void txtSenhaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtSenhaKeyPressed

    }//GEN-LAST:event_txtSenhaKeyPressed

    private void txtUsuarioKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtUsuarioKeyPressed

    }//GEN-LAST:event_txtUsuarioKeyPressed

    /**
     * Writes the default settings and then ends the process. If gravaConfigPadrao() throws, the
     * exception message is shown and the dialog stays open.
     */
    private void redefinirConfig() {
        try {
            gravaConfigPadrao();
            JOptionPane.showMessageDialog(null, "Gravado com sucesso"
                    + "\nAbra a aplicação novamente!");
            // Exiting here forces a restart, so the defaults are read fresh at the next start.
            System.exit(0);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }

    /**
     * Builds a ConfigApp from the form and writes it. Any exception from gravaConfig() is printed
     * and shown, and the dialog stays open for another attempt.
     */
    private void salvar() {
        try {
            ConfigApp config = new ConfigApp();
            // The URL, user and password keep their case and are only trimmed; an empty password
            // field keeps the stored password.
            config.setUrl(txtUrl.getText().trim());
            config.setUsuario(txtUsuario.getText().trim());
            config.setSenha(txtSenha.getText().trim().isEmpty() ? Encryption.decrypt(lerConfig().getSenha()) : txtSenha.getText().trim());

            gravaConfig(config);
            JOptionPane.showMessageDialog(null, "Gravado com sucesso"
                    + "\nAbra a aplicação novamente!");
            // Reached only when gravaConfig() returned without throwing.
            System.exit(0);

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }

    /**
     * Loads the stored config into the form. The URL is shown as stored, the user is passed
     * through Encryption.decrypt, and the password field is not filled, so it starts empty; salvar()
     * keeps the stored password while it stays empty.
     */
    private void popular() {
        try {
            ConfigApp config = lerConfig();
            txtUrl.setText(config.getUrl());
            txtUsuario.setText(Encryption.decrypt(config.getUsuario()));
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            // The message shown here is the fixed text set by lerConfig(), because that method
            // replaces whatever exception occurred.
            JOptionPane.showMessageDialog(null, e.getMessage());
        }

    }

    /**
     * Delegates the write to FileConfigService.gravarDadosDb; the caller shows the confirmation.
     */
    private void gravaConfig(ConfigApp obj) {
        FileConfigService.gravarDadosDb(obj);
    }

    private void gravaConfigPadrao() throws IOException {
        ConfigApp config = new ConfigApp();
        // default credentials, stored already encrypted
        config.setUsuario("v1QVng3N+pZd/0AEObABwg==");
        config.setSenha("MytKWl9FLTePkS4WGA/NpQ==");
        // The URL is set in host:port/database form without a scheme and is not in encoded form,
        // unlike the user and password above.
        config.setUrl("localhost:5432/galrinia");
        gravaConfig(config);

    }

    /**
     * Any exception from FileConfigService.lerDadosConfigDb is logged by its message and replaced
     * by a RuntimeException with a fixed text.
     */
    private ConfigApp lerConfig() throws IOException {

        try {
            ConfigApp config;
            config = FileConfigService.lerDadosConfigDb();
            return config;

        } catch (Exception ex) {
            log.error(ex.getMessage());
            // The original exception is not attached as the cause, so only its logged message
            // records what actually failed.
            throw new RuntimeException("Erro ao ler configurações");
        }

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btFechar;
    /**
     * Triggers salvar() through btGravarActionPerformed.
     */
    private javax.swing.JButton btGravar;
    /**
     * Triggers redefinirConfig(), which writes the defaults and exits.
     */
    private javax.swing.JButton btRedefinirPadrao;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel panelCentral;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelCentro;
    private javax.swing.JPanel panelMenu;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome5;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome6;
    private com.galrinia.motor.componente.panelborda.EPanelShadow panelNome7;
    private com.galrinia.motor.componente.panelborda.PanelRound rodape;
    private com.galrinia.motor.componente.panelborda.PanelRound titulo;
    /**
     * Public, unlike the other components, so code outside this class can reach the title label
     * directly.
     */
    public javax.swing.JLabel txtNomeDaEmpresa;
    private javax.swing.JTextField txtSenha;
    /**
     * salvar() reads this field trimmed, while popular() writes the stored URL
     * into it unchanged.
     */
    private javax.swing.JTextField txtUrl;
    private javax.swing.JTextField txtUsuario;
    // End of variables declaration//GEN-END:variables
}
