/*
 * Shows one stored notification record in a modal dialog. A white header lists the type, optional
 * reference id, destination number, send timestamp and a coloured success or error status. Below
 * it, a dark scrollable chat area holds a single rounded bubble. The bubble renders the message
 * with triple-backtick blocks as monospaced text and paired * and _ markers as bold and italic,
 * with the HH:mm send time underneath. Styled runs are appended to the document strictly left to
 * right, so the parsing order fixes the final styles.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.model.local.NotificacaoHistorico;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Window;
import java.time.format.DateTimeFormatter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Modal que exibe, em estilo WhatsApp, a mensagem enviada pelo motor.
 */
public class ViewMensagemWhatsApp extends JDialog {

    /**
     * Palette shared by the header and the bubble: dark chat background, bubble fill, light
     * message text, grey time label, then red and green for failed and successful status.
     */
    private static final Color COR_FUNDO_CHAT = new Color(0x0B, 0x14, 0x1A);
    private static final Color COR_BOLHA      = new Color(0x20, 0x2C, 0x33);
    private static final Color COR_TEXTO      = new Color(0xE9, 0xED, 0xEF);
    private static final Color COR_HORA       = new Color(0x86, 0x96, 0xA0);
    private static final Color COR_ERRO       = new Color(0xE7, 0x4C, 0x3C);
    private static final Color COR_OK         = new Color(0x27, 0xAE, 0x60);

    public ViewMensagemWhatsApp(Window owner, NotificacaoHistorico registro) {
        // APPLICATION_MODAL blocks input to the application's other windows until the Fechar
        // button disposes the dialog.
        super(owner, "Mensagem enviada", Dialog.ModalityType.APPLICATION_MODAL);
        setSize(560, 640);
        // Runs after setSize so the dialog is centred on the owner using its final dimensions.
        setLocationRelativeTo(owner);
        setLayout(new BorderLayout());

        add(criarCabecalho(registro), BorderLayout.NORTH);
        add(criarChat(registro), BorderLayout.CENTER);

        JButton btFechar = new JButton("Fechar");
        btFechar.addActionListener(e -> dispose());
        JPanel rodape = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 6));
        rodape.add(btFechar);
        add(rodape, BorderLayout.SOUTH);
    }

    /**
     * Cabecalho com TIPO, NUMERO destino e STATUS de envio da mensagem.
     */
    private JPanel criarCabecalho(NotificacaoHistorico r) {
        // Zero rows lets the grid grow one row per added component in a single column, so every
        // row, including the optional error area, gets the same height.
        JPanel p = new JPanel(new GridLayout(0, 1, 0, 2));
        p.setBackground(Color.WHITE);
        p.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(8, 12, 8, 12)));

        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        Font fonte = new Font("Segoe UI", Font.PLAIN, 12);

        JLabel l1 = new JLabel("Tipo: " + r.getTipo()
                + (r.getRefId() != null ? "   #" + r.getRefId() : ""));
        l1.setFont(fonte.deriveFont(Font.BOLD));

        JLabel l2 = new JLabel("Numero: " + (r.getNumeroDestino() != null ? r.getNumeroDestino() : "-")
                + "   Enviada em: " + (r.getDataHora() != null ? r.getDataHora().format(fmt) : "-"));
        l2.setFont(fonte);

        JLabel l3 = new JLabel(r.isSucesso() ? "Status: ENVIADA COM SUCESSO" : "Status: ERRO NO ENVIO");
        l3.setFont(fonte.deriveFont(Font.BOLD));
        l3.setForeground(r.isSucesso() ? COR_OK : COR_ERRO);

        p.add(l1);
        p.add(l2);
        p.add(l3);
        // The error detail appears only for a failed send whose error text is non-empty; line wrap
        // keeps long messages from widening the header, and non-opaque keeps the white background
        // visible.
        if (!r.isSucesso() && r.getErro() != null && !r.getErro().isEmpty()) {
            JTextArea erro = new JTextArea("Erro: " + r.getErro());
            erro.setFont(fonte);
            erro.setForeground(COR_ERRO);
            erro.setLineWrap(true);
            erro.setWrapStyleWord(true);
            erro.setEditable(false);
            erro.setOpaque(false);
            p.add(erro);
        }
        return p;
    }

    private JComponent criarChat(NotificacaoHistorico r) {
        JPanel chat = new JPanel(new GridBagLayout());
        chat.setBackground(COR_FUNDO_CHAT);
        chat.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));

        BolhaPanel bolha = new BolhaPanel(r);
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        // With both weights at 1 the cell takes all spare space, and the NORTHWEST anchor pins the
        // bubble to the top-left instead of centring it.
        gc.weightx = 1;
        gc.weighty = 1;
        gc.anchor = GridBagConstraints.NORTHWEST;
        chat.add(bolha, gc);

        // Scrolling lets long messages exceed the 640 px dialog height; a unit increment of 16
        // moves 16 px per arrow or wheel step.
        JScrollPane scroll = new JScrollPane(chat);
        scroll.setBorder(null);
        scroll.getViewport().setBackground(COR_FUNDO_CHAT);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        return scroll;
    }

    /**
     * Non-opaque panel that paints its own rounded bubble behind a read-only styled text pane and
     * a right-aligned time label.
     */
    private static class BolhaPanel extends JPanel {

        BolhaPanel(NotificacaoHistorico r) {
            setOpaque(false);
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(8, 12, 6, 12));

            JTextPane pane = new JTextPane();
            pane.setEditable(false);
            pane.setOpaque(false);
            pane.setForeground(COR_TEXTO);
            // A null message becomes an empty string, so the renderer never receives null.
            renderizarWhatsApp(pane, r.getMensagem() != null ? r.getMensagem() : "");
            add(pane, BorderLayout.CENTER);

            // The bubble shows only the hour and minute; with no timestamp the label is empty.
            String hora = r.getDataHora() != null ? r.getDataHora().format(DateTimeFormatter.ofPattern("HH:mm")) : "";
            JLabel lblHora = new JLabel(hora, SwingConstants.RIGHT);
            lblHora.setFont(new Font("Segoe UI", Font.PLAIN, 11));
            lblHora.setForeground(COR_HORA);
            add(lblHora, BorderLayout.SOUTH);

            // limita a largura maxima da bolha
            setMaximumSize(new Dimension(420, Integer.MAX_VALUE));
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            // GridBagLayout sizes the bubble from its preferred size, not its maximum size, so
            // this cap is what keeps the bubble at most 420 px wide.
            d.width = Math.min(d.width, 420);
            return d;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Draws on a copy so the antialiasing hint and fill colour do not leak into the text
            // pane and label painted later.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(COR_BOLHA);
            // Corner arcs of 14 px round the bubble.
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), 14, 14);
            // cauda simples no canto superior esquerdo
            int[] xs = {0, 0, 10};
            int[] ys = {0, 12, 0};
            // The triangle (0,0), (0,12), (10,0) fills the rounded top-left corner back to a sharp
            // point, forming the tail.
            g2.fillPolygon(xs, ys, 3);
            g2.dispose();
            // Because the panel is non-opaque, the superclass paints no background over the bubble
            // just drawn.
            super.paintComponent(g);
        }

        /**
         * Renderiza no {@link JTextPane} as formatacoes usadas pelo WhatsApp:
         * *negrito*, _italico_ e ```bloco monoespacado```.
         * Os marcadores quando validos somem do texto e viram estilo real.
         */
        private static void renderizarWhatsApp(JTextPane pane, String texto) {
            StyledDocument doc = pane.getStyledDocument();
            SimpleAttributeSet normal = new SimpleAttributeSet();
            StyleConstants.setFontFamily(normal, "Dialog");
            StyleConstants.setFontSize(normal, 14);
            StyleConstants.setForeground(normal, COR_TEXTO);

            // ```bloco monoespacado```
            try {
                boolean mono = false;
                // A limit of -1 keeps trailing empty pieces, so odd indexes always follow an
                // opening ```. For "a```b```c" the pieces are a, b, c and only b is monospaced.
                // For "a```b" the last piece b is rendered inline with ``` restored in front.
                String[] blocos = texto.split("```", -1);
                for (int b = 0; b < blocos.length; b++) {
                    // Um ``` sem fechamento fica como texto.
                    if (mono && b < blocos.length - 1) {
                        SimpleAttributeSet attr = new SimpleAttributeSet(normal);
                        StyleConstants.setFontFamily(attr, "Monospaced");
                        // Monospaced blocks are inserted as-is, so * and _ inside them are not
                        // parsed.
                        doc.insertString(doc.getLength(), blocos[b], attr);
                    } else {
                        inserirComEstilosInline(doc, (mono ? "```" : "") + blocos[b], normal);
                    }
                    mono = !mono;
                }
            } catch (Exception e) {
                // Any insertion failure replaces the whole document with the raw, unstyled text.
                pane.setText(texto);
            }
        }

        /** Aplica negrito e italico inline dentro de um trecho fora de codigo. */
        private static void inserirComEstilosInline(StyledDocument doc, String trecho,
                SimpleAttributeSet base) throws Exception {
            boolean negrito = false;
            boolean italico = false;
            StringBuilder atual = new StringBuilder();
            for (int i = 0; i < trecho.length(); i++) {
                char c = trecho.charAt(i);
                // A marker opens a style only when the same marker appears again later on the same
                // line, and closes it unconditionally once open. For "*a* b", "a" is inserted bold
                // and " b" plain; "2*3" keeps its asterisk.
                if (c == '*' && temFechamento(trecho, i, '*', negrito)) {
                    flush(doc, atual, base, negrito, italico);
                    negrito = !negrito;
                } else if (c == '_' && temFechamento(trecho, i, '_', italico)) {
                    flush(doc, atual, base, negrito, italico);
                    italico = !italico;
                } else {
                    atual.append(c);
                }
            }
            // Writes the remaining run with whatever styles are still open.
            flush(doc, atual, base, negrito, italico);
        }

        /** Verifica se ha um fechamento na mesma linha para abrir o estilo. */
        private static boolean temFechamento(String s, int pos, char marcador, boolean jaAberto) {
            if (jaAberto) {
                return true; // sempre fecha
            }
            // Searches from just after the marker to the next newline, or to the end of the text
            // when there is none.
            int fimLinha = s.indexOf('\n', pos + 1);
            if (fimLinha < 0) {
                fimLinha = s.length();
            }
            // Only presence is checked, so "**" opens and immediately closes bold, drops both
            // markers and inserts nothing.
            return s.substring(pos + 1, fimLinha).indexOf(marcador) >= 0;
        }

        private static void flush(StyledDocument doc, StringBuilder sb, SimpleAttributeSet base,
                boolean negrito, boolean italico) throws Exception {
            // An empty buffer inserts nothing, so toggles at the start of the text or between
            // adjacent markers add no empty runs.
            if (sb.length() == 0) {
                return;
            }
            SimpleAttributeSet attr = new SimpleAttributeSet(base);
            // Bold and italic are set explicitly, false included, so each run copies only the base
            // font, size and colour.
            StyleConstants.setBold(attr, negrito);
            StyleConstants.setItalic(attr, italico);
            doc.insertString(doc.getLength(), sb.toString(), attr);
            // Clears the buffer so the next run starts empty under the newly toggled style.
            sb.setLength(0);
        }
    }
}
