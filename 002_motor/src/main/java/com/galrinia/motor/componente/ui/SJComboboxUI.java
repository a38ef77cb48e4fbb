/*
 * Supplies a combo box look that swaps the default arrow for a flat, borderless, non-focusable
 * button showing a classpath icon. The button has a hand cursor, and its background lightens when
 * the mouse enters and returns to grey when it exits.
 */
package com.galrinia.motor.componente.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class SJComboboxUI extends BasicComboBoxUI {

    @Override
    protected JButton createArrowButton() {

        JButton arrowbtn = new JButton();
        arrowbtn.setSize(new Dimension(40, 40));
        arrowbtn.setFocusPainted(false);
        arrowbtn.setFocusable(false);
        arrowbtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        arrowbtn.setBackground(new Color(230, 230, 230));
        // The leading slash makes the icon resolve from the classpath root, not from this class's
        // package.
        arrowbtn.setIcon(new ImageIcon(SJComboboxUI.class.getResource("/icons/icons8_expand_arrow_20px.png")));
        arrowbtn.setBorder(new EmptyBorder(0, 0, 0, 0));
        arrowbtn.setOpaque(false);

        arrowbtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // The cast holds because this listener is attached only to this button.
                JButton btn = (JButton) e.getSource();
                btn.setBackground(new Color(230, 230, 230));
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                JButton btn = (JButton) e.getSource();
                btn.setBackground(new Color(250, 250, 250));
            }
        });

        return arrowbtn;
    }
}
