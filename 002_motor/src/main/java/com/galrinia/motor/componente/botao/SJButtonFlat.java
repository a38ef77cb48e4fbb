/*
 * Draws a flat JButton whose rounded body is filled with its background color and which shows a
 * ripple that grows from each click point. A press stores the click point and target size and
 * restarts a 400 ms Animator; every tick grows the ripple, fades it during the second half and
 * requests a repaint. paintComponent renders the body and ripple into an off-screen image, draws
 * it, then lets JButton paint the text and icon above. paintBorder can add a rounded outline with
 * the same corner radius. No font is set, so the look and feel's default applies.
 */
package com.galrinia.motor.componente.botao;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 * Classe responsável por criar uma versão customizada do componente {@link JButton} com efeitos visuais avançados.
 * <p>
 * A classe utiliza a biblioteca <strong>Timing Framework</strong> para gerenciar animações temporais e manipula o
 * método {@code paintComponent} para desenhar ondulações (ripple effect) e suporte a cores com transparência (Alpha).
 *
 * Class responsible for creating a custom version of the {@link JButton} component with advanced visual
 * effects. It utilizes the <strong>Timing Framework</strong> library to manage time-based animations and overrides
 * the {@code paintComponent} method to draw ripple effects and support alpha transparency.
 * </p>
 *
 * @see javax.swing.JButton
 */
public class SJButtonFlat extends JButton {


    /**
     * Assigned at the end of the constructor, before any mouse press can reach the listener that
     * uses it.
     */
    private Animator animator;
    /**
     * Diameter the ripple grows to: twice the longer side, so a 120 by 40 button gives 240 and the
     * circle reaches every corner from any press point.
     */
    private int targetSize;
    private float animatSize;
    /**
     * Null until the first press, so no ripple is painted before the button is clicked.
     */
    private Point pressedPoint;
    /**
     * Ripple opacity: set to 0.5 on press and lowered to 0 during the last half of the animation.
     */
    private float alpha;
    private Color effectColor = Color.decode("#a5bbcf");
    private boolean borderLineShow;
    /**
     * Optional outline color; paintBorder uses the foreground color while this is null.
     */
    private Color borderLineColor;

    /**
     * Método que obtem pega a cor do efeito<br>
     *
     * Method that gets the effect color
     * @return Cor utilizada para o efeito
     * @see #setEffectColor(Color)
     */
    public Color getEffectColor() {
        return effectColor;
    }

    /**
     * Método que define a cor do efeito<br>
     *
     * Method that sets the effect color
     * @param effectColor Cor utilizada para o efeito
     */
    public void setEffectColor(Color effectColor) {
        this.effectColor = effectColor;
    }

    /**
     * Construtor padrão que inicializa o botão com texto nulo.
     *
     * <p>
     * Default constructor initializing the button with a null text.
     * </p>
     *
     */
    public SJButtonFlat() {
        this(null);
    }

    /**
     * Construtor que inicializa o botão com um texto específico e aplica as configurações base de estilo.
     * <p>
     * Constructor initializing the button with a specific text and applying base style settings.
     * </p>
     * @param text O rótulo a ser exibido no botão. / The label text to display on the button.
     */
    public SJButtonFlat(String text) {
        super(text);

        super.setContentAreaFilled(false);
        super.setBorder(new EmptyBorder(5, 0, 5, 0));
        super.setBackground(Color.WHITE);

        super.setCursor(new Cursor(Cursor.HAND_CURSOR));
        super.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                targetSize = Math.max(getWidth(), getHeight()) * 2;
                animatSize = 0;
                pressedPoint = event.getPoint();
                alpha = 0.5f;
                // Stopping a running animator before start makes a quick second press restart the
                // ripple from zero at its own point.
                if (animator.isRunning()) {
                    animator.stop();
                }
                animator.start();
            }
        });
        super.setFocusPainted(false);

        TimingTarget target = new TimingTargetAdapter() {
            @Override
            public void timingEvent(float fraction) {
                // With targetSize 240, fraction 0.5 gives size 120 at alpha 0.5 and fraction 0.9
                // gives size 216 at alpha about 0.1, so the circle fades as it reaches full size.
                if (fraction > 0.5f) {
                    alpha = 1 - fraction;
                }
                animatSize = fraction * targetSize;
                repaint();
            }
        };
        animator = new Animator(400, target);
    }

    /**
     * Sobrescreve a renderização padrão do componente para aplicar cores, bordas arredondadas e o efeito de "onda".
     * <p>
     * Overrides the default component rendering to apply colors, rounded edges, and the "ripple" effect.
     *
     * </p>
     * @param grphcs O contexto gráfico utilizado para a renderização. / The graphic context used for rendering.
     */
    @Override
    protected void paintComponent(Graphics grphcs) {
        int width = getWidth();
        int height = getHeight();
        // The off-screen ARGB image gives the ripple composite a shape to clip against.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Uses the background, white by default from the constructor, so the body is drawn even
        // when the mouse is not over it; a background with alpha 0 would hide the ripple as well.
        g2.setColor(getBackground());
        g2.fillRoundRect(0, 0, width, height, height - 3, height - 3);
        if (pressedPoint != null) {
            g2.setColor(effectColor);
            // SRC_ATOP draws the ripple only over pixels the rounded body already covers, so it
            // never spills past the rounded corners.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
            // The top-left corner is the press point minus half the size, which centers the circle
            // on where the user clicked.
            g2.fillOval((int) (pressedPoint.x - animatSize / 2), (int) (pressedPoint.y - animatSize / 2), (int) animatSize, (int) animatSize);
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.dispose();
        grphcs.drawImage(img, 0, 0, null);
        // Runs after the image is drawn so the label ends up on top; with content area filling
        // off, JButton paints no rectangle of its own.
        super.paintComponent(grphcs);
    }

    /**
     * Método que obtem valor que determina se a linha ao rendondor o botão serão exibidas
     *
     * <p>
     * Method that gets the value that determines if the line around the button's edge will be displayed
     * </p>
     *
     *@return {@code true} se a linha da borda será exibida, caso contrário {@code false}.
     * @see #setBorderLineShow(boolean)
     */
    public boolean isBorderLineShow() {
        return borderLineShow;
    }
    /**
     * Método que define se a linha ao rendondor o botão serão exibidas<br>
     *
     * <p>
     * Method that sets whether the line around the button's edge will be displayed
     * </p>
     *
     *@param borderLineShow {@code true} se a linha da borda será exibida, caso contrário {@code false}.
     */
    public void setBorderLineShow(boolean borderLineShow) {
        this.borderLineShow = borderLineShow;
    }

    /**
     * Método que obtem a cor da borda<br>
     *
     * Method that gets the border color
     * @return A cor configurada para a borda.
     * @see #setBorderLineColor(Color)
     */
    public Color getBorderLineColor() {
        return borderLineColor;
    }
    /**
     * Método que define a cor da borda
     *
     * <p>
     * Method that sets the border color
     * </p>
     *
     *@param borderLineColor Cor a ser configurada para a borda.
     */
    public void setBorderLineColor(Color borderLineColor) {
        this.borderLineColor = borderLineColor;
    }

    /**
     * Desenha a borda do componente se a opção de exibição por linha estiver ativa.
     * <p>
     * Draws the component's border if the line display option is active.
     * </p>
     *
     * @param g O contexto gráfico antes da renderização. / The graphic context before rendering.
     */
    @Override
    protected void paintBorder(Graphics g) {
        if (borderLineShow) {
            Color line = borderLineColor == null ? getForeground() : borderLineColor;
            g.setColor(line);
            int height = getHeight();
            // The minus 1 on width and height keeps the stroke inside the bounds, and height minus
            // 3 matches the fill's arc.
            g.drawRoundRect(0, 0, getWidth() - 1, height - 1, height - 3, height - 3);
        }
        super.paintBorder(g);
    }
}
