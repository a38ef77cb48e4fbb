/*
 * Dialog that edits the POS database the sender reads: source system, host, port, database, user
 * and password, stored in config.properties through FileConfigService. Saving ends the process,
 * because the source connection is built at startup.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.componente.message.PopMessage;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.system.FileConfigService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modal, so setVisible(true) blocks the calling code until the dialog is disposed; when
 * MainApplication.main opens it after a failed start, main waits there.
 */
public class ViewConfigDB extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(ViewConfigDB.class);

    /**
     * popular selects EGESTOR only when isEgestor() is true and PRATICO for every other
     * sistemaOrigem, so these two strings must stay in step with it.
     */
    private final JComboBox<String> cbSistemaOrigem = new JComboBox<>(new String[]{"PRATICO", "EGESTOR"});
    private final JTextField txtHost = new JTextField();
    private final JTextField txtPorta = new JTextField();
    private final JTextField txtBanco = new JTextField();
    private final JTextField txtUsuario = new JTextField();
    /**
     * The password is masked on screen; salvar reads it through getPassword as a char array.
     */
    private final JPasswordField txtSenha = new JPasswordField();

    /**
     * The order matters: fields are built first, popular fills them from config.properties, and
     * pack sizes the window to that content before it is centered on the screen with a null
     * parent.
     */
    public ViewConfigDB() {
        setTitle("Configuração do banco de dados de origem");
        setModal(true);
        setIconImage(TelaTry.gerarIconeMoeda());
        initComponents();
        popular();
        pack();
        setLocationRelativeTo(null);
    }

    private void initComponents() {
        JLabel titulo = new JLabel("CONFIGURAÇÃO DE ACESSO AO BANCO DE DADOS", SwingConstants.CENTER);
        titulo.setOpaque(true);
        titulo.setBackground(new Color(45, 132, 201));
        titulo.setForeground(Color.WHITE);
        titulo.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 16));
        titulo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // With zero rows and two columns, GridLayout adds one label/field row per adicionar call,
        // six here.
        JPanel campos = new JPanel(new GridLayout(0, 2, 8, 6));
        campos.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
        adicionar(campos, "Sistema de origem", cbSistemaOrigem);
        adicionar(campos, "Servidor (host)", txtHost);
        adicionar(campos, "Porta", txtPorta);
        adicionar(campos, "Banco de dados", txtBanco);
        adicionar(campos, "Usuário", txtUsuario);
        adicionar(campos, "Senha", txtSenha);

        // Both icons load from the classpath; if a resource is absent, getResource returns null
        // and the ImageIcon constructor throws, so the dialog cannot be built.
        JButton btGravar = new JButton("Gravar", new ImageIcon(getClass().getResource("/img/icons8_save_close_24px.png")));
        btGravar.addActionListener(evt -> salvar());
        JButton btFechar = new JButton("Fechar", new ImageIcon(getClass().getResource("/img/icons8_close_24px.png")));
        // Closing discards the edits without touching the file.
        btFechar.addActionListener(evt -> dispose());
        PopMessage.build("Gravar informações", PopMessage.INFO, btGravar, true);
        PopMessage.build("Fechar janela de configuração", PopMessage.PERIGO, btFechar, true);
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(btGravar);
        botoes.add(btFechar);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(titulo, BorderLayout.NORTH);
        getContentPane().add(campos, BorderLayout.CENTER);
        getContentPane().add(botoes, BorderLayout.SOUTH);
    }

    private static void adicionar(JPanel painel, String rotulo, JComponent campo) {
        painel.add(new JLabel(rotulo));
        painel.add(campo);
    }

    private void popular() {
        ConfigApp config = FileConfigService.lerDadosConfigDb();
        // A file without sistema.origem keeps ConfigApp's default; any value not recognized as
        // eGestor shows as PRATICO, and saving then writes PRATICO.
        cbSistemaOrigem.setSelectedItem(config.isEgestor() ? "EGESTOR" : "PRATICO");
        // If database.url is missing or is not host:port/db, these fields show ConfigApp's
        // defaults; a user or password that failed to decrypt comes back null and setText shows an
        // empty field.
        txtHost.setText(config.getDbHost());
        txtPorta.setText(config.getDbPorta());
        txtBanco.setText(config.getDbNome());
        txtUsuario.setText(config.getDbUsuario());
        txtSenha.setText(config.getDbSenha());
    }

    private void salvar() {
        try {
            ConfigApp config = new ConfigApp();
            // Host, port, database and user are trimmed, but the password is kept exactly as
            // typed. Nothing is validated: an empty port is written as "host:/db", which
            // lerDadosConfigDb does not split on the next read.
            config.setSistemaOrigem((String) cbSistemaOrigem.getSelectedItem());
            config.setDbHost(txtHost.getText().trim());
            config.setDbPorta(txtPorta.getText().trim());
            config.setDbNome(txtBanco.getText().trim());
            config.setDbUsuario(txtUsuario.getText().trim());
            config.setDbSenha(new String(txtSenha.getPassword()));
            FileConfigService.gravarDadosDb(config);
            JOptionPane.showMessageDialog(this, "Configuração salva com sucesso!\nSerá fechada a aplicação, abra novamente.");
            // Ends the whole JVM, including the tray icon and any running Spring context, once the
            // user dismisses the confirmation, so the next start builds the source connection from
            // the new file.
            System.exit(0);
        } catch (Exception e) {
            log.error("Erro ao gravar configuração do banco", e);
            JOptionPane.showMessageDialog(this, "Erro ao gravar: " + e.getMessage());
        }
    }
}
