/*
 * Table preset for a borderless, transparent look with single-row selection, no grid lines and no
 * spacing between cells. aplicarHeaderUI swaps the header renderer for TableHeader labels.
 * aplicarScrollBarUI fits a scroll pane with ScrollBarCustom bars in opaque light colours. Both
 * are separate calls the caller makes after construction.
 */
package com.galrinia.motor.componente.table;

import com.galrinia.motor.componente.scrolbar.ScrollBarCustom;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class TableCustom extends JTable{

    public TableCustom() {
        this(25);
    }

    public TableCustom(int rowHeigth) {
        super.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // An alpha 0 background leaves the table itself transparent; the visible colours come from
        // the cell renderers.
        super.setBackground(new Color(250,252,252,0));
        // Single selection is what lets StripedCellRenderer treat getSelectedRow as the one
        // selected row.
        super.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        super.setShowGrid(false);
        super.setShowHorizontalLines(false);
        super.setShowVerticalLines(false);
        super.setRowHeight(rowHeigth);
        // Zero spacing with hidden grid lines lets the striped cell backgrounds meet without gaps.
        super.setIntercellSpacing(new Dimension(0,0));
    }

    public void aplicarHeaderUI() {
        // colocando o header
        getTableHeader().setBorder(null);
        getTableHeader().setReorderingAllowed(false);
        // renderizador customizado para mudar o header
        getTableHeader().setDefaultRenderer(new StripedCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                TableHeader h = new TableHeader(value + "");

                // Resolves to TableCustom's one-argument getColumn, which returns -1 when no
                // Código column exists, so then no header is centered.
                if(column == getColumn("Código")) {
                    h.setHorizontalAlignment(SwingConstants.CENTER);
                }


                return h;
            }
        });
    }

    public void aplicarScrollBarUI(JScrollPane scroll) {
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Unlike ScrollUIUtil, these colours are opaque and the pane's opacity is left unchanged.
        scroll.getViewport().setBackground(new Color(250,252,252));
        ScrollBarCustom sbV = new ScrollBarCustom();
        ScrollBarCustom sbH = new ScrollBarCustom();
        sbH.setBackground(new Color(250,250,250));
        sbV.setOrientation(JScrollBar.VERTICAL);
        sbH.setOrientation(JScrollBar.HORIZONTAL);
        sbV.setBackground(new Color(250,250,250));
        scroll.setVerticalScrollBar(sbV);
        scroll.setHorizontalScrollBar(sbH);
        // Corner Superior Direito
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setBackground(new Color(250,252,252));
        scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, p);
    }

    private int getColumn(String columnName) {
        int index = -1;
        try {
            index = getColumnModel().getColumnIndex(columnName);
        }catch (Exception e) {
        }
        return index;
    }





}
