/*
 * Paints a panel whose four corners each have their own radius. Each setter stores a radius and
 * repaints. paintComponent builds one closed path of straight edges joined by quadratic curves and
 * fills it with the background colour.
 */
package com.galrinia.motor.componente.panelborda;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.JPanel;

/**
 * Painel com cada canto arredondado pelo raio informado nos setRound*.
 */
public class PanelRound extends JPanel {

    private int roundTopLeft;
    private int roundTopRight;
    private int roundBottomLeft;
    private int roundBottomRight;

    public PanelRound() {
        setOpaque(false);
    }

    public void setRoundTopLeft(int roundTopLeft) {
        this.roundTopLeft = roundTopLeft;
        repaint();
    }

    public void setRoundTopRight(int roundTopRight) {
        this.roundTopRight = roundTopRight;
        repaint();
    }

    public void setRoundBottomLeft(int roundBottomLeft) {
        this.roundBottomLeft = roundBottomLeft;
        repaint();
    }

    public void setRoundBottomRight(int roundBottomRight) {
        this.roundBottomRight = roundBottomRight;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics grphcs) {
        Graphics2D g2 = (Graphics2D) grphcs.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getBackground());
        int w = getWidth();
        int h = getHeight();
        // Each radius is capped at half the shorter side so that curves on the same edge never
        // overlap; on a 100 × 40 panel, a radius of 30 is drawn as 20.
        int max = Math.min(w, h) / 2;
        int tl = Math.min(roundTopLeft, max);
        int tr = Math.min(roundTopRight, max);
        int bl = Math.min(roundBottomLeft, max);
        int br = Math.min(roundBottomRight, max);
        Path2D.Float p = new Path2D.Float();
        // The path starts just after the top-left curve and runs clockwise. Each quadTo uses the
        // panel's corner as its control point, so a radius of 0 gives a square corner.
        p.moveTo(tl, 0);
        p.lineTo(w - tr, 0);
        p.quadTo(w, 0, w, tr);
        p.lineTo(w, h - br);
        p.quadTo(w, h, w - br, h);
        p.lineTo(bl, h);
        p.quadTo(0, h, 0, h - bl);
        p.lineTo(0, tl);
        p.quadTo(0, 0, tl, 0);
        p.closePath();
        g2.fill(p);
        g2.dispose();
        // With the panel not opaque, this does not paint over the rounded shape filled above.
        super.paintComponent(grphcs);
    }
}
