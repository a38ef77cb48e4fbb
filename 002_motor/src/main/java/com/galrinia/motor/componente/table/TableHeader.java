/*
 * Header cell label with bold 16-point dark grey text, a 1-pixel blue rule along its bottom, and
 * 10/5 pixel padding inside that rule.
 */
package com.galrinia.motor.componente.table;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class TableHeader extends JLabel{

    public TableHeader(String text) {
        super(text);
        // Non-opaque, so the background colour set next is not painted and whatever is behind the
        // header shows through.
        super.setOpaque(false);
        super.setBackground(new Color(250,252,252));
        super.setFont(new Font("Segoe UI", Font.BOLD, 16));
        super.setForeground(new Color(63, 70, 70));
        MatteBorder matteBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(43, 131, 201));
        Border border = BorderFactory.createEmptyBorder(10,5,10,5);
        super.setBorder(BorderFactory.createCompoundBorder(matteBorder,border));
    }

}
