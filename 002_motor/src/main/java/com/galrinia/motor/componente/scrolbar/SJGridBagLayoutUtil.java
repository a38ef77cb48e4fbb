/*
 * Computes GridBagLayout placement for components laid out left to right in rows, and a column
 * count taken from the screen width. The getGridBagConstraints overloads turn a count of
 * components already added into the next cell by calling getPositionX and getPositionY with the
 * same column value, then set a north-west anchor and uniform insets. Both position methods use
 * the same wrap rule, so together they give one cell.
 */
package com.galrinia.motor.componente.scrolbar;

import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;

public class SJGridBagLayoutUtil {

    private static final int PADRAO_COLUNAS = 5;

    /**
     * Calcula a linha (gridy) do componente na grade a partir da quantidade de registros.
     *
     * @param registros
     *
     * @param COLUNAS
     */
    public static int getPositionY(int registros,
            final int COLUNAS) {
        if (registros == 1) {
            return 0;
        }

        int y = 0;
        int colunasPorRegistro = 0;

        // A counter climbs from 0 to COLUNAS before the row advances, so each row holds COLUNAS +
        // 1 cells: with COLUNAS 5, registros 6 gives row 0 and registros 7 gives row 1.
        for (int i = 1; i < registros; i++) {
            if (colunasPorRegistro == COLUNAS) {
                y = y + 1;
                colunasPorRegistro = 0;
            } else {
                colunasPorRegistro++;
            }
        }

        return y;
    }

    public static int getPositionX(int registros,
            final int COLUNAS) {
        if (registros == 1) {
            return 0;
        }

        int x = 0;

        // x cycles through 0..COLUNAS, which equals (registros - 1) mod (COLUNAS + 1); registros 7
        // with COLUNAS 5 gives 0.
        for (int i = 1; i < registros; i++) {

            if (x == COLUNAS) {
                x = 0;
            } else {
                x = x + 1;
            }
        }

        return x;
    }

    public static GridBagConstraints getGridBagConstraints(int componentsCount) {
        return getGridBagConstraints(componentsCount, PADRAO_COLUNAS);
    }

    public static GridBagConstraints getGridBagConstraints(int componentsCount, int colunas) {
        // Turns the zero-based count of existing components into the one-based position the
        // helpers expect, so a count of 0 lands at (0,0).
        componentsCount++;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = getPositionX(componentsCount, colunas);
        gridBagConstraints.gridy = getPositionY(componentsCount, colunas);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        return gridBagConstraints;
    }

    public static GridBagConstraints getGridBagConstraints(int componentsCount, int colunas, int espaco) {
        componentsCount++;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = getPositionX(componentsCount, colunas);
        gridBagConstraints.gridy = getPositionY(componentsCount, colunas);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(espaco, espaco, espaco, espaco);
        return gridBagConstraints;
    }

    public static int getColunasPorSidebarPercentualProdutos(int percentualWidth, int widthCard) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screenRect = ge.getMaximumWindowBounds();
        int width = screenRect.width;
        // percentualWidth is subtracted as pixels: 1366 - 300 = 1066, 1066 / 200 = 5 by integer
        // division, minus one gives 4. A widthCard of 0 throws ArithmeticException.
        int painel = width - (percentualWidth);
        return (painel / widthCard) - 1;
    }
}
