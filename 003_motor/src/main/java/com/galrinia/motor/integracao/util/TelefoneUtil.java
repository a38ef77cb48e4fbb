package com.galrinia.motor.integracao.util;

public class TelefoneUtil {

    public static String formatarCelularComDDI(String numeroCelular) {

        if (numeroCelular == null) {
            return null;
        }

        // remove espaços, traços, parênteses, etc
        String apenasNumeros = numeroCelular.replaceAll("[^\\d]", "");

        // espera: DDD (2) + número (8 ou 9)
        if (apenasNumeros.length() == 10) {
            // formato antigo → adiciona o nono dígito
            String ddd = apenasNumeros.substring(0, 2);
            String numero = apenasNumeros.substring(2);
            apenasNumeros = ddd + "9" + numero;

        } else if (apenasNumeros.length() != 11) {
            return null; // número inválido
        }

        return "55" + apenasNumeros;
    }
}
