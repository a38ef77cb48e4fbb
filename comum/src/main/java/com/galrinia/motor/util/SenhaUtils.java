/*
 * Asks for the master password in a Swing input dialog and accepts it only when it equals a value
 * rebuilt from the decrypted secret and the current local date and hour, so a typed password stays
 * valid only within that hour.
 */
package com.galrinia.motor.util;

import java.io.FileInputStream;
import java.time.LocalDateTime;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SenhaUtils {

    private static final Logger log = LoggerFactory.getLogger(SenhaUtils.class);

    public static boolean isSenhaMasterValida() {
        log.info("Validando senha master");
        final LocalDateTime data = LocalDateTime.now();
        // showInputDialog returns null when the dialog is cancelled, which never equals the built
        // password.
        final String senha = JOptionPane.showInputDialog("Informe a senha master");
        // A senha master começa pelo segredo da chave senha.master do config.properties (cifrado
        // com Encryption), seguido de ddMMyyyyHH; sem o segredo nenhuma senha vale.
        final String segredo = segredo();
        if (segredo == null) {
            log.warn("Senha master sem a chave senha.master no config.properties");
            return false;
        }
        var senhaPadrao = segredo;
        // Day, month and hour are left-padded to two digits (5 becomes 05); the hour runs 0 to 23.
        senhaPadrao += padronizar(data.getDayOfMonth());
        senhaPadrao += padronizar(data.getMonthValue());
        senhaPadrao += data.getYear();
        senhaPadrao += padronizar(data.getHour());
        return senhaPadrao.equals(senha);
    }

    private static String segredo() {
        Properties properties = new Properties();
        try (FileInputStream arquivo = new FileInputStream("config.properties")) {
            properties.load(arquivo);
            String valor = properties.getProperty("senha.master");
            // A blank key, a missing file or a failing decrypt all yield null, which makes the
            // check fail.
            return StringUtils.isBlank(valor) ? null : Encryption.decrypt(valor.trim());
        } catch (Exception e) {
            log.error("Erro ao ler a senha master: {}", e.getMessage());
            return null;
        }
    }

    private static String padronizar(Object valor) {
        log.info("Padronizando valor");
        return StringUtils.leftPad(String.valueOf(valor), 2, "0");
    }

}
