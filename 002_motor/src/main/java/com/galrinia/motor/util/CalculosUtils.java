/*
 * Static helpers for money and percentage arithmetic: two-decimal HALF_UP rounding, percentage of
 * a total, value from a percentage, percentage change and margin, instalment split, null-tolerant
 * sign and comparison checks, and parsing of currency text. Several methods catch arithmetic
 * errors and return ZERO or null instead of throwing, so callers must check the result.
 */
package com.galrinia.motor.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Utilitários de Cálculos
 */
public class CalculosUtils {

    public static Double arredonda(Double valor) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 rounds to
        // 2.68 instead of following its binary value; a null argument throws NullPointerException
        // on unboxing.
        var valorBigDecimal = BigDecimal.valueOf(valor);
        valorBigDecimal = valorBigDecimal.setScale(2, RoundingMode.HALF_UP);
        return valorBigDecimal.doubleValue();
    }

    public static BigDecimal arredonda(BigDecimal valor) {
        return valor.setScale(2, RoundingMode.HALF_UP);
    }

    public static Double calculaPorcentagemPorValores(Double valorAtual, Double valorTotal) {
        // Plain double division: a zero total gives Infinity, or NaN when valorAtual is also zero,
        // instead of an exception.
        return valorAtual / valorTotal * 100;
    }

    public static Double calculaValorPorPorcentagem(Double valor, Double porcentagem) {
        return valor * porcentagem / 100;
    }

    public static BigDecimal calculaPorcentagemPorValores(BigDecimal valorAtual, BigDecimal valorTotal) {
        // The result keeps the product's scale, because divide with only a RoundingMode uses the
        // dividend's scale: 25.00 × 100.0 = 2500.000, divided by 200 gives 12.500. A zero total
        // throws ArithmeticException.
        return valorAtual.multiply(BigDecimal.valueOf(100.0))
                         .divide(valorTotal, RoundingMode.HALF_UP);
    }

    public static BigDecimal calculaPorcentagemPorValoresComScale(BigDecimal valorAtual, BigDecimal valorTotal,
                                                                  Integer scale) {

        // isZero treats null as zero, so a null or zero operand becomes 0.01; with both zero the
        // result is 0.01 / 0.01, that is 100%.
        if (isZero(valorAtual)) {//se for zero colocar um valor pequeno
            valorAtual = BigDecimal.valueOf(0.01);
        }

        if (isZero(valorTotal)) {//se for zero colocar um valor pequeno
            valorTotal = BigDecimal.valueOf(0.01);
        }

        BigDecimal porcentagem = null;
        try {
            // Both operands are rounded to scale before dividing, so the quotient is cut before
            // the ×100: with scale 2, 1/3 becomes 0.33 and then 33.0000. Any failure, including a
            // null scale, leaves null.
            porcentagem = valorAtual.setScale(scale, RoundingMode.HALF_UP)
                                    .divide(valorTotal.setScale(scale, RoundingMode.HALF_UP), RoundingMode.HALF_UP)
                                    .multiply(BigDecimal.valueOf(100.0).setScale(scale, RoundingMode.HALF_UP));
        } catch (Exception e) {
        }
        return porcentagem;
    }

    public static BigDecimal calculaValorPorPorcentagem(BigDecimal valor, BigDecimal porcentagem) {
        return valor.multiply(porcentagem)
                    .divide(BigDecimal.valueOf(100.0), RoundingMode.HALF_UP);
    }

    public static BigDecimal calculaValorPorPorcentagem(BigDecimal valor, BigDecimal porcentagem, RoundingMode roundingMode) {
        return valor.multiply(porcentagem)
                    .divide(BigDecimal.valueOf(100.0), roundingMode);
    }

    public static BigDecimal retornaPorcetagem(BigDecimal valorOriginal, BigDecimal valorModificado) {
        // Absolute distance from 100% of modified over original, at the scale of valorModificado:
        // original 200, modified 150 gives 15000 / 200 = 75, then |75 − 100| = 25. A zero original
        // throws.
        return valorModificado.multiply(new BigDecimal(100))
                              .divide(valorOriginal, RoundingMode.HALF_UP)
                              .subtract(new BigDecimal(100))
                              .abs();
    }

    public static BigDecimal retornaPorcetagemProduto(BigDecimal valorOld, BigDecimal valorNew) {
        BigDecimal retorno = BigDecimal.ZERO;
        try {
            // Four significant digits, then |ratio × 100 − 100|: old 12, new 10 gives 1.2, 120,
            // then 20. A zero or null operand leaves ZERO.
            retorno = valorOld.divide(valorNew, new MathContext(4, RoundingMode.HALF_EVEN)) /*4 é a precisão*/
                              .multiply(new BigDecimal(100))
                              .subtract(new BigDecimal(100))
                              .abs();
        } catch (Exception e) { }
        return retorno;
    }

    public static BigDecimal retornaMargemLucro(BigDecimal valorVenda, BigDecimal valorCusto) {
        BigDecimal retorno = BigDecimal.ZERO;
        try {
            MathContext mathContext = new MathContext(4, RoundingMode.HALF_EVEN);/*4 é a precisão*/
            // Same ratio with the sign kept: sale 15, cost 10 gives 50; sale 8, cost 10 gives −20.
            // A zero or null cost returns ZERO.
            retorno = valorVenda.divide(valorCusto, mathContext)
                                .multiply(new BigDecimal(100))
                                .subtract(new BigDecimal(100));

        } catch (Exception e) { }
        return retorno;
    }

    public static BigDecimal retornaParcela(BigDecimal valorTotal, Integer parcelas) {
        try {
            // precisão 0 = divisão exata; se não for exata cai no catch
            MathContext mathContext = new MathContext(0, RoundingMode.HALF_EVEN);
            BigDecimal bigDecimal = valorTotal.setScale(2, RoundingMode.HALF_EVEN)
                                              .divide(new BigDecimal(parcelas), mathContext);
            return bigDecimal.setScale(2, RoundingMode.HALF_EVEN);

        } catch (Exception e) {
            // Handles non-terminating quotients, rounded at the dividend's scale of 2: 100.00 / 3
            // gives 33.33, while 100.00 / 4 is exact in the try and gives 25.00. Zero or null
            // parcelas fails here too, so that exception reaches the caller.
            BigDecimal bigDecimal = valorTotal.setScale(2, RoundingMode.HALF_EVEN)
                                              .divide(new BigDecimal(parcelas), RoundingMode.HALF_EVEN);
            return bigDecimal.setScale(2, RoundingMode.HALF_EVEN);
        }
    }

    public static boolean isNegativo(BigDecimal b) {
        if (b == null) {
            b = BigDecimal.ZERO;
        }
        return b.signum() == -1;
    }

    public static boolean isZero(BigDecimal b) {
        if (b == null) {
            b = BigDecimal.ZERO;
        }
        return b.signum() == 0;
    }

    public static boolean isMenor(BigDecimal b1, BigDecimal b2) {
        if (b1 == null) {
            b1 = BigDecimal.ZERO;
        }
        // Only b1 is defaulted to zero; a null b2 throws NullPointerException. compareTo ignores
        // scale, so 1.0 and 1.00 compare equal.
        return b1.compareTo(b2) < 0;
    }

    public static boolean isMaior(BigDecimal b1, BigDecimal b2) {
        if (b1 == null) {
            b1 = BigDecimal.ZERO;
        }
        return b1.compareTo(b2) > 0;
    }

    public static boolean isPositivo(BigDecimal b1) {
        if (b1 == null) {
            b1 = BigDecimal.ZERO;
        }
        // Truncating to two decimals means amounts below one cent, such as 0.009, count as not
        // positive.
        b1 = b1.setScale(2, RoundingMode.DOWN);
        return b1.compareTo(BigDecimal.ZERO) > 0;
    }

    public static boolean isIgual(BigDecimal b1, BigDecimal b2) {
        if (b1 == null) {
            b1 = BigDecimal.ZERO;
        }
        // Comparison goes through double, so scale is ignored (2.0 equals 2.00); a null b2 throws.
        return b1.doubleValue() == b2.doubleValue();
    }

    public static boolean isIgualOrMaior(BigDecimal b1, BigDecimal b2) {
        // Here a null on either side gives false instead of being read as zero.
        if (b1 == null) return false;
        if (b2 == null) return false;
        return (b1.doubleValue() == b2.doubleValue() || b1.doubleValue() > b2.doubleValue());
    }

    public static boolean isVazio(BigDecimal b1) {
        return b1 == null || b1.signum() == 0;
    }

    public static boolean isVazio(Double valorDouble) {
        BigDecimal valorBigDecimal = null;
        if (valorDouble != null) {
            valorBigDecimal = BigDecimal.valueOf(valorDouble);
        }
        return valorBigDecimal == null || valorBigDecimal.signum() == 0;
    }

    public static BigDecimal ajustaDecimaisConverteRetornaValor(String valor) {
        BigDecimal retorno = BigDecimal.ZERO;
        try {
            // First attempt reads plain decimal text after dropping the currency and percent
            // signs; "1.234" succeeds here as 1.234.
            valor = valor.replace("R$", "")
                         .replace("%", "")
                         .trim();
            BigDecimal bigDecimal = new BigDecimal(valor);
            retorno = bigDecimal;
        } catch (Exception e) {
            try {
                // Brazilian format: dots are thousands separators and the comma is the decimal
                // point, so "R$ 1.234,56" becomes 1234.56. Null or unparseable text leaves ZERO.
                valor = valor.replace(".", "").replace(",", ".");
                BigDecimal bigDecimal = new BigDecimal(valor);
                retorno = bigDecimal;
            } catch (Exception e1) {
            }
        }
        return retorno;
    }

    public static BigDecimal removeSinal(BigDecimal valor) {
        return valor.abs();
    }

    public static BigDecimal inverteSinal(BigDecimal valor) {
        return valor.negate();
    }

}
