package com.galrinia.motor.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra simétrica (AES, chave fixa do app) usada para gravar usuário e senha da base no
 * config.properties. O texto cifrado é gravado em Base64.
 */
public class Encryption {

    private static final String ALGORITMO = "AES";
    private static final byte[] CHAVE = "GalriniaMotor#16".getBytes(StandardCharsets.UTF_8);

    private Encryption() {
    }

    public static String encrypt(String valor) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITMO);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CHAVE, ALGORITMO));
        return Base64.getEncoder().encodeToString(cipher.doFinal(valor.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String valor) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITMO);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CHAVE, ALGORITMO));
        return new String(cipher.doFinal(Base64.getDecoder().decode(valor)), StandardCharsets.UTF_8);
    }
}
