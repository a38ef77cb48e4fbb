/*
 * Extends the Swing text field with a default look, select-all on focus gain, a placeholder, an
 * optional length/limit badge painted over the text, and opt-in input rules. Each rule method
 * registers a new key or focus listener, so calling one again stacks another listener instead of
 * replacing the first. The size limit stored by limitarTamanho is also read by paste and by the
 * badge painter. paintComponent draws the base field first and then the placeholder and badge on
 * top. Character filtering runs in keyTyped, while masks rewrite the whole text on key release or
 * on focus loss.
 */
package com.galrinia.motor.componente.textfield;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.JTextField;

public class ETextField extends JTextField {

    /**
     * Maximum text length; 0 means no limit, and then paste runs without any length check. Only
     * limitarTamanho sets it, and the badge shows it after the slash.
     */
    private int limitarTamanho = 0;

    /**
     * Pixel inset of the placeholder from the left or right edge; centred placement ignores it. It
     * must not be null when the placeholder is painted with left, leading or right alignment,
     * because it is unboxed there.
     */
    private Integer placeholderMargin = 8;
    private String placeholder;

    /**
     * Works whether or not a limit is set, so with no limit the badge reads, for example, 3/0.
     */
    private boolean exibirLimiteDeTamanho = false;

    public boolean isExibirLimiteDeTamanho() {
        return exibirLimiteDeTamanho;
    }

    public void setExibirLimiteDeTamanho(boolean exibirLimiteDeTamanho) {
        this.exibirLimiteDeTamanho = exibirLimiteDeTamanho;
    }

    public Integer getPlaceholderMargin() {
        return placeholderMargin;
    }

    public void setPlaceholderMargin(final Integer placeholderMargin) {
        this.placeholderMargin = placeholderMargin;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(final String placeholder) {
        this.placeholder = placeholder;
    }

    public ETextField() {
        super();
        super.setPreferredSize(new Dimension(45, 25));
        super.setFont(new Font("Segoe UI", 0, 12));
        super.setSelectedTextColor(Color.WHITE);
        super.setSelectionColor(new Color(13, 134, 202));
        // Selecting everything on focus gain lets the first keystroke replace the whole value.
        super.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                JTextField jtf = (JTextField) evt.getSource();
                jtf.selectAll();
        }});
    }

    @Override
    public void paste() {
        // The clipboard is only inspected when a limit is set and the field accepts input;
        // otherwise the default paste runs unchanged.
        if (this.limitarTamanho > 0 && this.isEditable() && this.isEnabled()) {
            try {
                // A clipboard without text throws here and lands in the catch, so nothing is
                // pasted.
                String textoCopiado = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
                String texto = this.getText() + textoCopiado;
                // O texto selecionado é substituído pelo colado.
                String selecionado = this.getSelectedText();
                // The paste is all or nothing. With limit 8, 6 characters with 2 selected and a
                // 3-character clipboard, 6+3-2 = 7 ≤ 8 and it pastes; a 5-character clipboard
                // gives 9, and the paste is dropped rather than cut short.
                if (texto.length() - (selecionado != null ? selecionado.length() : 0) <= this.limitarTamanho) {
                    super.paste();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            super.paste();
        }
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // Base painting comes first so the overlays land on top of the field's background and
        // text.
        super.paintComponent(g);
        criarPlaceholder(g);
        criarLimitarTamanho(g);
    }

    private void criarLimitarTamanho(final Graphics g) {
        if (exibirLimiteDeTamanho) {
            // For example, 5 characters with limit 14 shows 5/14.
            final String limitarTamanhoTexto = getText().length() + "/" + limitarTamanho;

            final Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            final Font font = getFont();
            // Plain style is forced, so the badge ignores bold or italic in the field font.
            g2d.setFont(new Font(font.getFamily(), Font.PLAIN, font.getSize()));

            final FontMetrics fm = g2d.getFontMetrics();
            // Right-aligned 12px from the edge; the rounded background below pads 6px on each
            // side, which leaves a 6px gap to the edge.
            final int x = getWidth() - fm.stringWidth(limitarTamanhoTexto) - 12;
            // Centres the baseline vertically: height 25, font height 16 and ascent 13 give
            // (25-16)/2+13 = 4+13 = 17.
            final int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();

            final Rectangle2D rect = fm.getStringBounds(limitarTamanhoTexto, g);

            g2d.setColor(new Color(13, 134, 202, 22));
            // Translucent rounded background starting one pixel above the text top, with corner
            // arcs half the text height.
            g2d.fillRoundRect(x - 6, y - fm.getAscent() - 1, (int) rect.getWidth() + 12, (int) rect.getHeight() + 5, (int) rect.getHeight() / 2, (int) rect.getHeight() / 2);

            g2d.setColor(new Color(3, 104, 172, 95));
            g2d.drawString(limitarTamanhoTexto, x, y);
        }
    }

    private void criarPlaceholder(final Graphics g) {
        // The hint shows only when it is non-empty and the field has no text; focus plays no part.
        if (placeholder == null || placeholder.length() == 0 || getText().length() > 0) {
            return;
        }

        final Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The hint is drawn in the look's disabled text colour rather than the foreground colour.
        g2d.setColor(getDisabledTextColor());
        final Font font = getFont();
        g2d.setFont(new Font(font.getFamily(), font.getStyle(), font.getSize()));

        final FontMetrics fm = g2d.getFontMetrics();
        final int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
        int x;

        final int align = getHorizontalAlignment();

        // LEFT and LEADING measure the margin from the left, RIGHT from the right edge, and
        // anything else, such as CENTER or TRAILING, is centred. Width 200, text 60 wide and
        // margin 8 give x = 132 for right and 70 for centred.
        switch(align) {
        case JTextField.LEFT:
        case JTextField.LEADING:
            x = placeholderMargin;
            break;
        case JTextField.RIGHT:
            x = getWidth() - fm.stringWidth(placeholder) - placeholderMargin;
            break;
        default:
            x = (getWidth() - fm.stringWidth(placeholder)) / 2;
            break;
        }

        g2d.drawString(placeholder, x, y);
    }

    public void somenteNumeros() {
        limitarCaracteres("0123456789");
    }

    public void somenteNumerosDecimais() {
        // The comma is in the unique set, so at most one decimal comma can be typed.
        limitarCaracteres("0123456789,", ",");
    }

    public void somenteCEP() {
        limitarCaracteres("0123456789");
        limitarTamanho(8);
    }

    public void somenteCpf() {
        limitarCaracteres("0123456789");
        limitarTamanho(14);
    }

    public void somenteCnpj() {
        limitarCaracteres("0123456789");
        limitarTamanho(18);
    }

    public void somenteCpfCnpj() {
        limitarCaracteres("0123456789");
        limitarTamanho(18);
    }

    public void somenteMoeda() {
        limitarCaracteres("0123456789,", ",");
        limitarTamanho(12);
    }

    /**
     * Only digits reach maskFormat, so the formatter must add any separators itself; its result
     * replaces the whole text after every key release.
     */
    public void aplicarMascara(final Function<String, String> maskFormat) {
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent evt) {
                final String valor = getText().replaceAll("\\D", "");
                setText(maskFormat.apply(valor));
            }
        });
    }

    /**
     * Unlike aplicarMascara, the raw text is passed unfiltered, and only when focus leaves the
     * field.
     */
    public void aplicarMascaraFocus(final Function<String, String> maskFormat) {
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                final String valor = getText();
                setText(maskFormat.apply(valor));
            }

        });
    }

    public void limitarCaracteres(final String somente) {
        // Comma and asterisk become unique, but a unique character can only be typed if somente
        // also contains it.
        limitarCaracteres(somente, ",*");
    }

    public void limitarCaracteres(final String somente, final String unicos) {
        // Splitting on the empty string gives one-character strings, so ",*" becomes [",", "*"]
        // and matches single typed characters.
        final List<String> unicosList = Arrays.asList(unicos.split(""));

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(final KeyEvent evt) {
                final String keyChar = evt.getKeyChar()+"";

                // An empty unique set returns before any check, so no character is filtered at
                // all, not even by somente.
                if (unicos == null  || "".equals(unicos)) {
                    return;
                }

                // A unique character is rejected once the text already holds it, even when that
                // existing copy is selected.
                if (unicosList.contains(keyChar) && getText().contains(keyChar)) {
                   evt.consume();
                   return;
                } else {
                    if (!somente.contains(keyChar)) {
                        evt.consume();
                    }
                }
            }
        });
    }

    public void limitarTamanho(final int tamanho) {
        // Stored for paste and the badge. Each call adds another listener that keeps its own
        // tamanho, so earlier limits stay active alongside the new one.
        this.limitarTamanho = tamanho;

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(final KeyEvent evt) {
                String selecionado = getSelectedText();
                // Triggers once the length left after replacing the selection reaches the cap.
                // With limit 8 and 8 characters, none selected, 8 > 7 is true; with 2 selected, 6
                // > 7 is false and typing proceeds.
                if (getText().length() - (selecionado != null ? selecionado.length() : 0) > tamanho - 1) {
                    // The typed character is replaced with a form feed rather than the event being
                    // consumed.
                    evt.setKeyChar('\f');
                }
            }
        });
    }

}
