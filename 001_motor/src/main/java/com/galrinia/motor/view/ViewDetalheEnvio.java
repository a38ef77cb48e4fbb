/*
 * Builds a modal dialog that shows one send-history record, doing all the work in the constructor.
 * A header tinted green on success or red on failure shows the status, type, reference, timestamp
 * and sale count. Below it, tabs hold the sent payload, the API response and, only when present,
 * the error. Two helpers build the bold labels and the read-only, wrapped, scrollable text areas.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.model.local.EnvioHistorico;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.time.format.DateTimeFormatter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Mostra o detalhe de UM envio do histórico: o JSON que foi enviado, o retorno
 * da API e o erro (se houve).
 */
public class ViewDetalheEnvio extends JDialog {

    public ViewDetalheEnvio(Window owner, EnvioHistorico h) {
        // Application modality blocks input to every other window of the application until this
        // dialog is disposed.
        super(owner, "Detalhe do envio", Dialog.ModalityType.APPLICATION_MODAL);
        setSize(900, 640);
        // Called after setSize so the centering uses the final dialog size.
        setLocationRelativeTo(owner);
        setLayout(new BorderLayout(8, 8));

        JPanel topo = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 8));
        topo.setBackground(h.isSucesso() ? new Color(232, 245, 233) : new Color(253, 236, 234));
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        topo.add(negrito(h.isSucesso() ? "✅ SUCESSO" : "❌ ERRO"));
        // The reference is appended only when non-null, so type "X" with refId 5 shows "X  #5",
        // and a null refId shows just "X".
        topo.add(new JLabel(h.getTipo() + (h.getRefId() != null ? "  #" + h.getRefId() : "")));
        topo.add(new JLabel(h.getDataHora() != null ? h.getDataHora().format(fmt) : ""));
        if (h.getQtdVendas() != null) topo.add(new JLabel(h.getQtdVendas() + " venda(s)"));
        add(topo, BorderLayout.NORTH);

        JTabbedPane abas = new JTabbedPane();
        abas.addTab("JSON enviado", areaTexto(h.getPayload()));
        abas.addTab("Retorno da API", areaTexto(h.getResposta()));
        // A null or whitespace-only error adds no tab; index 2 is the third tab after the two
        // fixed ones, so the dialog opens on the error.
        if (h.getErro() != null && !h.getErro().trim().isEmpty()) {
            abas.addTab("Erro", areaTexto(h.getErro()));
            abas.setSelectedIndex(2);
        }
        add(abas, BorderLayout.CENTER);

        JPanel rodape = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 6));
        JButton btnFechar = new JButton("Fechar");
        btnFechar.addActionListener(e -> dispose());
        rodape.add(btnFechar);
        add(rodape, BorderLayout.SOUTH);
    }

    private JLabel negrito(String texto) {
        JLabel l = new JLabel(texto);
        l.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 14));
        return l;
    }

    private JScrollPane areaTexto(String conteudo) {
        // Null content shows a placeholder instead of a blank area.
        JTextArea area = new JTextArea(conteudo != null ? conteudo : "(vazio)");
        area.setEditable(false);
        area.setFont(new Font("Consolas", Font.PLAIN, 12));
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setCaretPosition(0); // sempre começa no topo
        return new JScrollPane(area);
    }
}
