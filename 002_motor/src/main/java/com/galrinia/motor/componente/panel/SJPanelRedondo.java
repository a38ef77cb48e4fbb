/*
 * Non-opaque panel that paints itself as a rounded rectangle filled with a top-to-bottom gradient
 * and outlined in a fixed light grey-blue. The gradient uses the two constructor colours when both
 * are given. Otherwise it uses the component's background and foreground, so panels built without
 * colours follow setBackground and setForeground.
 */
package com.galrinia.motor.componente.panel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class SJPanelRedondo extends JPanel {

    private Color color1;
    private Color color2;
    private int arcWidth = 20;
    private int arcHeight = 20;

    public SJPanelRedondo() {
        // Non-opaque so the parent shows through outside the rounded corners.
        setOpaque(false);
    }

    public SJPanelRedondo(int arcWidth, int arcHeight) {
        this(null, null, arcWidth, arcHeight);
    }

    public SJPanelRedondo(Color color1, Color color2) {
        this(color1, color2, 20, 20);
    }

    public SJPanelRedondo(Color color1, Color color2, int arcWidth, int arcHeight) {
        setOpaque(false);
        this.color1 = color1;
        this.color2 = color2;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);

        Color gradient1 = getBackground();
        Color gradient2 = getForeground();

        if(this.color1 != null && this.color2 != null) {
            gradient1 = this.color1;
            gradient2 = this.color2;
        }

        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


        // The gradient runs vertically from y 0 to the panel height; x stays 0, so every column of
        // pixels looks the same.
        GradientPaint g = new GradientPaint(0.0f, 0.0f, gradient1, 0.0f, getHeight(), gradient2);


        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(g);
        // Width and height less one keep the outline's right and bottom edges inside the
        // component's bounds.
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, this.arcWidth, this.arcHeight);
        g2.setColor(new Color(219, 222, 231));
        g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, this.arcWidth, this.arcHeight);
    }
}
