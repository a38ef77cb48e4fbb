package com.galrinia.motor.util;

import java.time.LocalDateTime;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SenhaUtils {

    private static final Logger log = LoggerFactory.getLogger(SenhaUtils.class);

    public static boolean isSenhaMasterValida() {
        log.info("Validando senha master");
        final LocalDateTime data = LocalDateTime.now();
        final String senha = JOptionPane.showInputDialog("Informe a senha master");
        var senhaPadrao = "";
        senhaPadrao += padronizar(data.getDayOfMonth());
        senhaPadrao += padronizar(data.getMonthValue());
        senhaPadrao += data.getYear();
        senhaPadrao += padronizar(data.getHour());
        return senhaPadrao.equals(senha);
    }

    private static String padronizar(Object valor) {
        log.info("Padronizando valor");
        return StringUtils.leftPad(String.valueOf(valor), 2, "0");
    }

}
