/*
 * Draws a link-style JButton with a hand cursor, a bold font, a translucent highlight on rollover
 * and a ripple that grows from the click point. A mouse press records where the ripple starts and
 * how large it should grow, then restarts a 400 ms Animator; each animation tick updates the
 * ripple size and alpha and requests a repaint. paintComponent composes the highlight and ripple
 * in an off-screen image, draws it, then lets JButton paint the text and icon on top. paintBorder
 * can add a rounded outline that matches the highlight's corners.
 */
package com.galrinia.motor.componente.botao;

import com.galrinia.motor.componente.util.ColorUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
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
public class BotaoLink extends JButton {

    /**
     * Created at the end of the constructor; the press listener reads it only when a press
     * arrives, and by then it is always set.
     */
    private Animator animator;
    /**
     * Final ripple diameter, twice the larger side so the circle covers the button from any press
     * point; a 100 by 30 button gives 200.
     */
    private int targetSize;
    private float animatSize;
    /**
     * Stays null until the first press, which stops paintComponent from drawing any ripple before
     * then.
     */
    private Point pressedPoint;
    /**
     * Ripple opacity used by the AlphaComposite: 0.5 at press, fading to 0 over the second half of
     * the animation.
     */
    private float alpha;
    private Color effectColor = Color.decode("#a5bbcf");
    private boolean borderLineShow;
    /**
     * When null, paintBorder falls back to the foreground color.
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
    public BotaoLink() {
        this(null);
    }

    /**
     * Construtor que inicializa o botão com um texto específico e aplica as configurações base de estilo.
     * <p>
     * Constructor initializing the button with a specific text and applying base style settings.
     * </p>
     * @param text O rótulo a ser exibido no botão. / The label text to display on the button.
     */
    public BotaoLink(String text) {
        super(text);
        super.setFont(new Font("Segoe UI Semibold", Font.BOLD, 18));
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
                // Stopping first means a new press always restarts the ripple from fraction 0 at
                // the new point.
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
                // Alpha holds at 0.5 for the first half and then falls linearly; with targetSize
                // 200, fraction 0.25 gives size 50 at alpha 0.5 and fraction 0.75 gives size 150
                // at alpha 0.25.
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
        // Painting into an ARGB image first lets the composite below limit the ripple to pixels
        // already drawn in this image.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (getModel().isRollover()) {
            Color foreground = ColorUtil.brighter(getForeground(), 0.95, 50);
            g2.setColor(foreground);
        } else {
            // A fully transparent fill leaves the image empty when the mouse is not over the
            // button.
            g2.setColor(new Color(0, 0, 0, 0));
        }
        // An arc size of height minus 3 gives nearly round ends; a button 30 pixels high uses 27.
        g2.fillRoundRect(0, 0, width, height, height - 3, height - 3);
        if (pressedPoint != null) {
            g2.setColor(effectColor);
            // SRC_ATOP keeps the image's existing alpha, so the ripple shows only inside the
            // rounded rectangle, and only where that rectangle was filled with a visible color,
            // that is, while the rollover highlight is drawn.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
            // Offsets by half the size so the circle is centered on the press point.
            g2.fillOval((int) (pressedPoint.x - animatSize / 2), (int) (pressedPoint.y - animatSize / 2), (int) animatSize, (int) animatSize);
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.dispose();
        grphcs.drawImage(img, 0, 0, null);
        // Called last so the text and icon are drawn over the highlight and ripple; content area
        // filling is off, so JButton adds no background of its own.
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
            // Width and height minus 1 keep the one-pixel stroke inside the component, and the arc
            // matches the fill in paintComponent.
            g.drawRoundRect(0, 0, getWidth() - 1, height - 1, height - 3, height - 3);
        }
        super.paintBorder(g);
    }
}
