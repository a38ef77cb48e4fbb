/*
 * Rescales the label's font so the current text fills the label's width without exceeding its
 * height. It does this both when the text changes and when the component is resized. The same
 * calculation appears in the overridden setText and in the inner listener's componentResized. Both
 * paths do nothing until paintComponent has run once and stored a Graphics in g, so text set
 * before the first paint, including constructor text, keeps its existing font.
 */
package com.galrinia.motor.componente.label;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;

public class ELabelFontResize extends JLabel{

    /**
     * Set only by paintComponent and read only as a has-been-painted flag by the two rescaling
     * paths.
     */
    private Graphics g;

    public ELabelFontResize() {
        super.addComponentListener(new LabelListener());
    }

    public ELabelFontResize(String text) {
        super(text);
        super.addComponentListener(new LabelListener());
    }

    @Override
    public void setText(String text) {
        super.setText(text);

        if(g == null) {
            return;
        }

        Font labelFont = this.getFont();
        String labelText = this.getText();

        int stringWidth = this.getFontMetrics(labelFont).stringWidth(labelText);
        int componentWidth = this.getWidth();

        // Find out how much the font can grow in width.
        double widthRatio = (double) componentWidth / (double) stringWidth;

        // Scales the current size by the width ratio: a 12pt font whose text measures 100px in a
        // 250px label becomes 12*2.5=30. With empty text stringWidth is 0, the ratio is infinite
        // and the cast yields Integer.MAX_VALUE, so the height cap alone decides.
        int newFontSize = (int) (labelFont.getSize() * widthRatio);
        int componentHeight = this.getHeight();

        // Pick a new font size so it will not be larger than the height of label.
        int fontSizeToUse = Math.min(newFontSize, componentHeight);

        // Set the label's font size to the newly determined size.
        this.setFont(labelFont.deriveFont(labelFont.getStyle(), fontSizeToUse));
        this.repaint();

    }

    private class LabelListener extends ComponentAdapter {
        public LabelListener() {
        }

        /**
         * Mirrors setText; getFont returns the font derived by the previous pass, so each resize
         * rescales from the last result rather than from a fixed base size.
         */
        public void componentResized(ComponentEvent e) {

            if(g == null) {
                return;
            }

            Font labelFont = ELabelFontResize.this.getFont();
            String labelText = ELabelFontResize.this.getText();

            int stringWidth = ELabelFontResize.this.getFontMetrics(labelFont).stringWidth(labelText);
            int componentWidth = ELabelFontResize.this.getWidth();

            // Find out how much the font can grow in width.
            double widthRatio = (double) componentWidth / (double) stringWidth;

            int newFontSize = (int) (labelFont.getSize() * widthRatio);
            int componentHeight = ELabelFontResize.this.getHeight();

            // Pick a new font size so it will not be larger than the height of label.
            int fontSizeToUse = Math.min(newFontSize, componentHeight);

            // Set the label's font size to the newly determined size.
            ELabelFontResize.this.setFont(labelFont.deriveFont(labelFont.getStyle(), fontSizeToUse));
            ELabelFontResize.this.repaint();

        }

    };


    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // Storing the Graphics after the first paint is what enables both rescaling paths.
        this.g = graphics;
    }

}
