/*
 * Draws a panel with a soft drop shadow. The empty border reserves a 4-pixel margin on every side.
 * paintComponent fills four translucent rounded rectangles in that margin before drawing the
 * rounded background.
 */
package com.galrinia.motor.componente.panelborda;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Painel com sombra suave nas bordas; o conteúdo fica dentro da margem da sombra.
 */
public class EPanelShadow extends JPanel {

    private static final int SOMBRA = 4;

    public EPanelShadow() {
        setOpaque(false);
        setBorder(new EmptyBorder(SOMBRA, SOMBRA, SOMBRA, SOMBRA));
    }

    @Override
    protected void paintComponent(Graphics grphcs) {
        Graphics2D g2 = (Graphics2D) grphcs.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Insets insets = new Insets(SOMBRA, SOMBRA, SOMBRA, SOMBRA);
        int w = getWidth() - insets.left - insets.right;
        int h = getHeight() - insets.top - insets.bottom;
        // Runs from the outer ring inward: i = 4 gives alpha 8 and i = 1 gives alpha 32, so the
        // shadow darkens toward the panel. The +1 on y moves the shadow one pixel down.
        for (int i = SOMBRA; i > 0; i--) {
            g2.setColor(new Color(0, 0, 0, 8 * (SOMBRA - i + 1)));
            g2.fillRoundRect(insets.left - i, insets.top - i + 1, w + 2 * i, h + 2 * i, 10 + i, 10 + i);
        }
        g2.setColor(getBackground());
        g2.fillRoundRect(insets.left, insets.top, w, h, 10, 10);
        g2.dispose();
        // Called after the custom painting so that it does not cover it. Because the panel is not
        // opaque, it does not fill its background over the shadow.
        super.paintComponent(grphcs);
    }
}
