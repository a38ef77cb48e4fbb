/*
 * Validates GTIN barcodes: a code must have 8 to 14 digits and start with one of the GS1Prefixo
 * patterns, then its digit count picks a GTINEnum and the check digit is recomputed with weights 3
 * and 1. Valid codes come back unchanged; every failure returns the marker text SEM GTIN, which
 * isValido tests for.
 */
package com.galrinia.motor.util;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe utilitária para validar códigos de barras GTIN
 */
public class GTINUtil {

    private static final Logger log = LoggerFactory.getLogger(GTINUtil.class);

    private static final String SEM_GTIN = "SEM GTIN";

    /**
     * Verifica se o tamanho informado corresponde a um tipo de GTIN
     */
    public static Boolean isGTIN(int GTIN) {
        log.info("Validando GTIN: "+GTIN);
        return GTIN == 8 || GTIN == 12 || GTIN == 13 || GTIN == 14;
    }

    public static Boolean isGTIN(String barras) {
        log.info("Validando GTIN: "+barras);
        // Length counts digits only, but the prefix check runs on the raw text, so a leading space
        // or separator makes it fail.
        return barras != null && barras.replaceAll("\\D","").length() >= 8 && barras.replaceAll("\\D","").length() <= 14
                && validaPrefixos(barras);
    }

    public static Boolean isValido(String barras) {
        log.info("Validando GTIN: "+barras);
        final String gtin = validar(barras);
        return !SEM_GTIN.equals(gtin);
    }

    /**
     * Realiza uma validação com base na quantidade de caracteres
     */
    public static String validar(String barras) {
        log.info("Validando GTIN: "+barras);
        if (!isGTIN(barras)) {
            return SEM_GTIN;
        }
        // O tipo sai da quantidade de dígitos, sem separadores.
        String digitos = barras.replaceAll("\\D", "");
        // Lengths 9 to 11 map to GTINEnum.SEM_GTIN, whose code 0 fails isGTIN(int) in the next
        // method, so they return SEM GTIN.
        return validar(digitos, GTINEnum.get(digitos.length()));
    }

    public static String validar(String barras, GTINEnum gtin) {
        log.info("Validando GTIN: "+barras + " - "+ gtin);
        // barras must hold digits only, since calculaIndices converts each character with
        // Integer.valueOf and throws NumberFormatException on anything else.
        if (isGTIN(barras) && isGTIN(gtin.getCodigo())) {
            switch (gtin){
                case GTIN8:
                    return validaGTIN8(barras);
                case GTIN12:
                    return validaGTIN12(barras);
                case GTIN13:
                    return validaGTIN13(barras);
                case GTIN14:
                    return validaGTIN14(barras);
                default:
                    return SEM_GTIN;
            }
        }
        return SEM_GTIN;
    }

    public static String validaGTIN8(String barras) {
        log.info("Validando GTIN8: "+ barras);
        // Each list names the zero-based positions weighted by 3; GTIN-13 weights odd positions
        // and the others even ones, so in all four the position just before the check digit is
        // weighted 3.
        return calculaIndices(barras, Arrays.asList(0, 2, 4, 6));
    }

    public static String validaGTIN12(String barras) {
        log.info("Validando GTIN12: "+ barras);
        return calculaIndices(barras, Arrays.asList(0, 2, 4, 6, 8, 10));
    }

    public static String validaGTIN13(String barras) {
        log.info("Validando GTIN13: "+ barras);
        return calculaIndices(barras, Arrays.asList(1, 3, 5, 7, 9, 11));
    }

    public static String validaGTIN14(String barras) {
        log.info("Validando GTIN14: "+ barras);
        return calculaIndices(barras, Arrays.asList(0, 2, 4, 6, 8, 10, 12));
    }

    private static String calculaIndices(String barras, List<Integer> indices) {
        log.info("Calculando indices: "+ barras+ " - "+ indices);
        List<Integer> barrasArray = Arrays.asList(barras.split("")).stream()
                .map(Integer::valueOf)
                .collect(Collectors.toList());

        var soma = new AtomicInteger(0);

        // The range stops before the last position, leaving the check digit out of the sum.
        IntStream.range(0, barrasArray.size() - 1)
                .forEach(i -> {
                    int n = barrasArray.get(i);
                    if (indices.contains(i)) {
                        n *= 3;
                    }
                    soma.addAndGet(n);
                });

        final int multiplo = obterMultiploDeDez(soma.get());
        final int resultado = multiplo - soma.get();
        // Worked GTIN-13 example 7891000000007: 7 + 8×3 + 9 + 1×3 = 43, next multiple of ten 50,
        // and 50 − 43 = 7 matches the last digit, so the code is returned.
        final boolean isValido = resultado == barrasArray.get(barrasArray.size() - 1);

        return isValido ? barras : SEM_GTIN;
    }

    private static int obterMultiploDeDez(int soma) {
        log.info("Obtendo multiplo de dez: "+ soma);
        // Rounds up to the next multiple of ten, or keeps the sum if it already is one: 43 gives
        // 50, while 40 gives 40 and a check digit of 0.
        return soma % 10 == 0 ? soma : soma - (soma % 10) + 10;
    }

    /**
     * Método utilizado para validar os prefixos com base na GS1
     */
    public static boolean validaPrefixos(String barras) {
        log.info("Validando prefixos: "+ barras);
        return Arrays.stream(GS1Prefixo.values())
                .anyMatch(gs1 -> validaPrefixo(gs1, barras));
    }

    /**
     * Método utilizado para validar o prefixo com base na GS1
     */
    public static boolean validaPrefixo(GS1Prefixo gs1, String barras) {
        log.info("Validando prefixo: "+ gs1 + " - "+ barras);
        // Each pattern is anchored with ^, so find only matches at the start of the text.
        return Pattern.compile(gs1.getPrefixos()).matcher(barras).find();
    }

    /**
     * Classe Enum contendo os tipos de GTIN existentes
     */
    public enum GTINEnum {
        SEM_GTIN(0),
        GTIN8(8),
        GTIN12(12),
        GTIN13(13),
        GTIN14(14);

        private final Integer codigo;

        GTINEnum(final Integer codigo) {
            this.codigo = codigo;
        }

        public Integer getCodigo() {
            return this.codigo;
        }

        public static GTINEnum get(int codigo) {
            // Unknown lengths fall back to SEM_GTIN instead of null.
            return Arrays.stream(GTINEnum.values())
                    .filter(enums -> enums.getCodigo() == codigo)
                    .findFirst()
                    .orElse(SEM_GTIN);
        }
    }

    /**
     * Enum contendo os prefixos em cima da GS1
     */
    public enum GS1Prefixo {
        GS1_BRASIL("^(789|790)"),
        GS2_BRASIL("^(1)"),
        GS1_CHINA("^(489|958|69[0-9])"),
        GS1_US("^(03[0-9])");

        private final String prefixos;

        GS1Prefixo(final String prefixos) {
            this.prefixos = prefixos;
        }

        public String getPrefixos() {
            return this.prefixos;
        }

    }

}
