package com.galrinia.motor.componente.message;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Mensagem exibida ao passar o mouse sobre um componente.
 * Tipo 1 = informação (azul), tipo 2 = fechar/perigo (vermelho).
 */
public class PopMessage {

    public static final int INFO = 1;
    public static final int PERIGO = 2;

    private PopMessage() {
    }

    public static void build(String mensagem, int tipo, JComponent componente, boolean ativo) {
        if (!ativo) {
            componente.setToolTipText(null);
            return;
        }
        Color cor = tipo == PERIGO ? new Color(192, 57, 43) : new Color(41, 128, 185);
        componente.setToolTipText(String.format("<html><b style='color:#%06x'>%s</b></html>",
                cor.getRGB() & 0xFFFFFF, mensagem));
    }
}
