/*
 * Fits a JScrollPane with ScrollBarCustom bars in both orientations and makes the viewport,
 * scroll-bar and corner backgrounds fully transparent, leaving the pane non-opaque.
 */
package com.galrinia.motor.componente.scrolbar;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class ScrollUIUtil {




    public static void aplicarScrollBarUI(JScrollPane scroll) {
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Alpha 0 makes these colours invisible, letting whatever is behind the pane show.
        scroll.getViewport().setBackground(new Color(250,252,252,0));
        ScrollBarCustom sbV = new ScrollBarCustom();
        ScrollBarCustom sbH = new ScrollBarCustom();
        sbH.setBackground(new Color(250,250,250,0));
        // Both bars are built by the same constructor, so the orientation set here is what tells
        // them apart.
        sbV.setOrientation(JScrollBar.VERTICAL);
        sbH.setOrientation(JScrollBar.HORIZONTAL);
        sbV.setBackground(new Color(250,250,250,0));
        scroll.setVerticalScrollBar(sbV);
        scroll.setHorizontalScrollBar(sbH);
        // Corner Superior Direito
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setBackground(new Color(250,252,252,0));
        // Fills the upper-right corner beside the column header with an empty transparent panel.
        scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, p);
        scroll.setOpaque(false);
    }

}
