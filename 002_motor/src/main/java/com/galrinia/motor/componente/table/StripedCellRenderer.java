/*
 * Renders table cells by looking columns up by header identifier. It sets alignment and row
 * striping, numbers rows with a play icon on the selected row, formats money and date values,
 * turns text red for negative stock, and applies selection colours. One instance answers for every
 * cell, so getTableCellRendererComponent sets value, icon, colours and font on every call to keep
 * one cell's state from carrying into the next. getColumn returns -2 for an absent header, so an
 * absent name never matches a real column.
 */
package com.galrinia.motor.componente.table;

import com.galrinia.motor.componente.util.CampoUtil;
import com.galrinia.motor.componente.util.DataUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class StripedCellRenderer extends DefaultTableCellRenderer{

    /**
     * Stripe colour for even rows; odd rows are white.
     */
    private Color alternateColor = new Color(153, 204, 255);
    /**
     * Point size of the font built on each call; 13 unless the constructor is given another.
     */
    private int tamFonte = 13;


    public StripedCellRenderer(int tamFonte) {
        this.tamFonte = tamFonte;
    }

    public StripedCellRenderer() {

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Lets DefaultTableCellRenderer apply its defaults first; everything after this overrides
        // them.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Font f = new Font("Segoe UI Semibold", Font.PLAIN, tamFonte);


        Color foreground = null;
        Color background = null;
        ImageIcon icon = null;

        // verificar se a quantidade no estoque esta okay
        // Tabela sem a coluna Qtde estoque: sem checagem de estoque.
        int colunaEstoque = getColumn(table, "Qtde estoque");
        BigDecimal quantidadeEstoque = colunaEstoque < 0 ? null : CampoUtil.DF2Exatado(String.valueOf(table.getValueAt(row, colunaEstoque)));



        // Alignment compares the view column with the index each header name resolves to, so it
        // follows the header wherever the column sits. Names absent from this table resolve to -2
        // and never match. Identifiers and dates are centered, amounts and quantities go right,
        // and everything else goes left.
        if(column == getColumn(table, "#") ||
                column == getColumn(table, "Aniversário") ||
                column == getColumn(table, "Status Atendimento") ||
                column == getColumn(table, "Item") ||
                column == getColumn(table, "Doc.") ||
                column == getColumn(table, "UF") ||
                column == getColumn(table, "IBGE") ||
                column == getColumn(table, "Código") ||
                column == getColumn(table, "Tipo") ||
                column == getColumn(table, "Aberto em") ||
                column == getColumn(table, "Fechado em") ||
                column == getColumn(table, "Status") ||
                column == getColumn(table, "Situação") ||
                column == getColumn(table, "Usuário") ||
                column == getColumn(table, "Cliente") ||
                column == getColumn(table, "Forn.") ||
                column == getColumn(table, "Data") ||
                column == getColumn(table, "Hora") ||
                column == getColumn(table, "Cpf/Cnpj") ||
                column == getColumn(table, "Título") ||
                column == getColumn(table, "Data") ||
                column == getColumn(table, "Data Emissão") ||
                column == getColumn(table, "Data Saida") ||
                column == getColumn(table, "Data Saida/Entrega") ||
                column == getColumn(table, "Vencimento") ||
                column == getColumn(table, "Pagamento") ||
                column == getColumn(table, "Emissão") ||
                column == getColumn(table, "Baixar") ||
                column == getColumn(table, "Parcela") ||
                column == getColumn(table, "Forma de Pagamento") ||
                column == getColumn(table, "UN")) {

            setHorizontalAlignment(SwingConstants.CENTER);

        }else if(column == getColumn(table, "Valor Unitário") ||
                column == getColumn(table, "Vlr. Venda") ||
                column == getColumn(table, "Valor Unit") ||
                column == getColumn(table, "Valor") ||
                column == getColumn(table, "Quantidade") ||
                column == getColumn(table, "Saldo Final") ||
                column == getColumn(table, "Saldo Inicial") ||
                column == getColumn(table, "Valor Saldo") ||
                column == getColumn(table, "Valor Entrada") ||
                column == getColumn(table, "Valor Saida") ||
                column == getColumn(table, "Est Anterior") ||
                column == getColumn(table, "Valor Subtotal") ||
                column == getColumn(table, "Valor Total") ||
                column == getColumn(table, "Total") ||
                column == getColumn(table, "Valor Título") ||
                column == getColumn(table, "Est Atual")) {

            setHorizontalAlignment(SwingConstants.RIGHT);

        }else {

            setHorizontalAlignment(SwingConstants.LEFT);

        }

        // Even view rows (0, 2, 4...) get the blue stripe and odd rows white; all text starts dark
        // grey.
        if (row % 2 == 0) {
            foreground = new Color(56,56,56);
            background = this.alternateColor;

        }else {
            foreground = new Color(56,56,56);
            background = Color.white;
        }

        if(column == getColumn(table, "#") ||
                column == getColumn(table, "Item")) {

            if (row % 2 == 0) {
                foreground = new Color(56,56,56);
                background = this.alternateColor;

            }else {
                foreground = new Color(56,56,56);
                background = Color.white;
            }

            // getSelectedRow gives the first selected row; under single selection, only that row's
            // number cell shows the play icon and no text.
            if(table.getSelectedRow() == row) {
                // icon play
                URL url = getClass().getResource("/icons/icons8_play_15px.png");
                icon = new ImageIcon(url);
                value = null;

            }else {
                icon = null;
                // The row number is the view row plus one, so row 0 shows 1; the model's own value
                // for this column is never displayed.
                value = String.valueOf(row + 1);
            }


        }

        // Formatting runs after the number column is filled, so its string passes through
        // unchanged; other types reach setValue as they are.
        if (value instanceof BigDecimal) {
            value = CampoUtil.converteBigDecimal2StringMoedaReal((BigDecimal)value);

        }else if (value instanceof LocalDate) {
            value = DataUtil.asString((LocalDate)value);

        }else if (value instanceof LocalDateTime) {
            value = DataUtil.asDate((LocalDateTime)value);
        }


        // The quantity comes from the same row's Qtde estoque cell, not the current cell, so a
        // negative quantity turns every cell of that row red; a null result skips the check.
        if(quantidadeEstoque != null) {
            // checar se a quantidade no estoque ta okay
            if(quantidadeEstoque.compareTo(BigDecimal.ZERO) < 0) {
                foreground = Color.RED;
            }
        }



        /**
         * Renderização da linha ao ser selecionada
         */
        if(table.isRowSelected(row) && isSelected) {
            // Selection colours are applied after the stock check, so a selected row shows white
            // text even when its stock is negative.
            foreground = Color.WHITE;
            background = new Color(47,134,222);
        }

        /**
         * Renderização da coluna ao ser selecionada
         */
        if(table.isColumnSelected(column) && isSelected) {
            // Checked after the row colours, so a cell whose column is also selected gets the
            // darker blue.
            foreground = Color.WHITE;
            background = new Color(18,107,196);
        }

        /**
         * Mostrado um ToolTipText
         */
        if(value instanceof String) {
            // Only text values set a tooltip, and it holds the text after formatting; other cells clear it.
            setToolTipText(((String)value));
        } else {
            setToolTipText(null);
        }

        // Every property is reapplied because this one component paints every cell; the icon is
        // null for cells outside the number column.
        setValue(value);
        setIcon(icon);
        setForeground(foreground);
        setBackground(background);
        setFont(f);
        return this;

    }

    private int getColumn(JTable table, String name) {
        // getColumnIndex throws IllegalArgumentException for an unknown identifier, which the
        // catch turns into -2.
        int index = -2;
        try {
            index = table.getColumnModel().getColumnIndex(name);
        }catch (Exception e) {
        }
        return index;
    }


    private TableColumn getTableColumn(JTable table, int index) {
        return table.getColumnModel().getColumn(index);
    }

}
