package com.galrinia.motor.componente.util;

import java.awt.Color;

public class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Clareia a cor pelo fator informado (0.95 = 5% mais perto do branco) e aplica a transparência (0-255).
     */
    public static Color brighter(Color cor, double fator, int alpha) {
        int r = (int) (255 - (255 - cor.getRed()) * fator);
        int g = (int) (255 - (255 - cor.getGreen()) * fator);
        int b = (int) (255 - (255 - cor.getBlue()) * fator);
        return new Color(r, g, b, alpha);
    }
}
