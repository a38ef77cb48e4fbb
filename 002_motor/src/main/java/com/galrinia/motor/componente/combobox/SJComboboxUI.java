/*
 * Gives combo boxes that use this UI a custom arrow button: an icon-only, non-focusable button
 * with a hand cursor whose background lightens while the mouse is over it.
 */
package com.galrinia.motor.componente.combobox;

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

    /**
     * Called by BasicComboBoxUI when it installs its components, so each combo box gets its own
     * button and listener.
     */
    @Override
    protected JButton createArrowButton() {

        JButton botao = new JButton();
        botao.setSize(new Dimension(40,40));
        botao.setFocusPainted(false);
        botao.setFocusable(false);
        botao.setCursor(new Cursor(Cursor.HAND_CURSOR));
        botao.setBackground(new Color(230, 230, 230));
        // Loaded from the classpath, so the image must be packaged under this path.
        botao.setIcon(new ImageIcon(SJComboboxUI.class.getResource("/imagens/pichon/x24/icons8_expand_arrow_20px.png")));
        botao.setBorder(new EmptyBorder(0,0,0,0));
        botao.setOpaque(true);
        // mouseEntered/mouseExited are only delivered to a MouseListener
        botao.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent event) {
                JButton botao = (JButton) event.getSource();
                // Restores the resting gray set above; entering switches to 250 and leaving
                // returns to 230.
                botao.setBackground(new Color(230, 230, 230));
            }

            @Override
            public void mouseEntered(MouseEvent event) {
                JButton botao = (JButton) event.getSource();
                botao.setBackground(new Color(250, 250, 250));
            }
        });
        return botao;
    }
}
