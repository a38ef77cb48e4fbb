/*
 * Computes GridBagLayout cell positions for components added one after another, filling rows left
 * to right and wrapping to the next row. getGridBagConstraints turns a running component count
 * into a 1-based record number, and getPositionX and getPositionY walk the same wrap cycle to
 * derive column and row. A separate helper estimates how many fixed-width cards fit on the screen
 * beside a reserved width.
 */
package com.galrinia.motor.componente.layout;

import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;

public class SJGridBagLayoutUtil {

    private static final int PADRAO_COLUNAS = 5;

    /**
     * Counts wraps over records 2..registros; each row holds COLUNAS+1 records, so with COLUNAS 5
     * record 7 lands on row 1.
     */
    public static int getPositionY(int registros, final int COLUNAS) {
        if(registros == 1) return 0;

        int y = 0;
        int colunasPorRegistro = 0;
        for (int i = 1; i < registros; i++) {
            if(colunasPorRegistro == COLUNAS) {
                y++;
                colunasPorRegistro = 0;
            }else {
                colunasPorRegistro++;
            }
        }
        return y;
    }

    /**
     * Column cycles 0..COLUNAS inclusive, in step with getPositionY: with COLUNAS 5, record 6
     * gives x 5 and record 7 wraps to 0.
     */
    public static int getPositionX(int registros, final int COLUNAS) {
        if(registros == 1) return 0;
        int x = 0;
        for (int i = 1; i < registros; i++) {
            if(x == COLUNAS) {
                x = 0;
            }else {
                x++;
            }

        }
        return x;
    }

    public static GridBagConstraints getGridBagConstraints(int componentsCount) {
        return getGridBagConstraints(componentsCount, PADRAO_COLUNAS);
    }

    public static GridBagConstraints getGridBagConstraints(int componentsCount, int colunas) {
       // The count of components already placed becomes a 1-based record number, so the first
       // component (count 0) goes to cell (0,0).
       componentsCount++;
       GridBagConstraints gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = getPositionX(componentsCount, colunas);
       gridBagConstraints.gridy = getPositionY(componentsCount, colunas);
       gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
       gridBagConstraints.insets = new Insets(1,1,1,1);
       return gridBagConstraints;
    }


    public static int getColunasPorSidebarPercentualProdutos(int percentualWidth, int widthCard) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screenRect = ge.getMaximumWindowBounds();
        int width = screenRect.width;
        // Screen width minus the reserved width, divided by card width, then one less: 1920 wide,
        // 320 reserved, 200 per card gives 8 and returns 7. A widthCard of 0 throws
        // ArithmeticException.
        int painel = (width - percentualWidth) / widthCard;

        return painel - 1;
    }

}
