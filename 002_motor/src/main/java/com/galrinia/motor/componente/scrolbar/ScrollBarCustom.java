/*
 * Scroll bar preset with a 20-pixel unit step, a 1-pixel empty border, the ModernScrollBarUI
 * delegate, a 15-pixel thickness and non-opaque painting.
 */
package com.galrinia.motor.componente.scrolbar;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;

public class ScrollBarCustom extends JScrollBar {


    public ScrollBarCustom() {
        // Each arrow click or wheel unit moves the view 20 pixels.
        super.setUnitIncrement(20);
        super.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        super.setUI(new ModernScrollBarUI());
        super.setPreferredSize(new Dimension(15, 15));
        super.setForeground(new Color(48, 144, 216));
        super.setBackground(new Color(250,252,252));
        super.setOpaque(false);
    }


}
