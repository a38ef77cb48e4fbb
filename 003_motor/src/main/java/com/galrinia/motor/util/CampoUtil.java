/*
 * Static helpers that turn text from Swing fields or plain strings into BigDecimal, Double, Float,
 * Integer, Long and BigInteger values, and turn numbers back into text with a fixed number of
 * decimal places. The parsers fall into two families. One treats '.' as a thousands separator and
 * ',' as the decimal mark: it removes the dots, then swaps the comma. The other only swaps ',' for
 * '.', so "1.234,56" parses in the first family and fails in the second. Many methods catch any
 * exception and return a fallback, usually zero, but the rounding mode and the fallback differ
 * from method to method, so choose by both. The only shared state is the scale field read by
 * DFParametro; the focus helpers just recolor a component.
 */
package com.galrinia.motor.util;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CampoUtil {

    /**
     * Used only by converteLong(String) to record a parse failure; the other methods stay silent
     * or print a stack trace.
     */
    private static final Logger log = LoggerFactory.getLogger(CampoUtil.class);

    /**
     * Read by DFParametro on every call, so that method rounds to whatever this holds at the time,
     * 2 as initialized.
     */
    private static int scale = 2;

    /**
     * Rounds to two places with HALF_DOWN and keeps the dot decimal, e.g. 10.125 gives "10.12" and
     * 10.126 gives "10.13"; a null value fails inside the try and gives "0.00".
     */
    public static String NFe( BigDecimal valor ){
        try {
            return valor.setScale(2, RoundingMode.HALF_DOWN).toString() ;
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * Truncates to two places (DOWN, toward zero) and swaps the dot for a comma without grouping,
     * so 1234.567 gives "1234,56"; null gives "0" because BigDecimal.ZERO prints with no decimals.
     */
    public static String DF2Extado(BigDecimal valor) {
        try {
            return String.valueOf(valor.setScale(2, RoundingMode.DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    /**
     * Same HALF_DOWN rounding as NFe, but the fallback for null is "0" rather than "0.00".
     */
    public static String valorNfse(BigDecimal valor) {
        try {
            return valor.setScale(2, RoundingMode.HALF_DOWN).toString();
        } catch (Exception e) {
            return "0";
        }
    }

    // GANHANDO FOCO NOS CAMPOS
    public static void ganhaFoco( JComponent campo ) {
        // Marks the field as active with white text on red, then asks Swing for keyboard focus; a
        // null component throws, since nothing here catches.
        campo.setBackground(Color.RED);
        campo.setForeground(Color.WHITE);
        campo.grabFocus();
    }
    
    // PERDENDO FOCO NOS CAMPOS
    public static void perdeFoco(JComponent campo) {
        // Sets a light yellow background (RGB 255, 255, 204) with black text, the inactive look
        // paired with ganhaFoco; focus is left untouched.
        campo.setBackground(new Color(255, 255, 204));
        campo.setForeground(Color.BLACK);
    }
    // RETORNA BIGDECIMAL DO PADRAO BRASILEIRO
    public static BigDecimal retornaBigDecimalFormatado( JTextField component ){
        try {
            // Trims before delegating, because the String overload hands the text straight to the
            // BigDecimal constructor, which rejects surrounding spaces; a null component lands in
            // the catch and gives zero.
            String valor = component.getText().trim();
            return CampoUtil.retornaBigDecimalFormatado( valor );
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
    public static BigDecimal retornaBigDecimalFormatado( String valor ){
        try {
            // Null input becomes 0.00 instead of failing.
            if (valor == null) valor = "0.00";
            // Dots are dropped as thousands separators, then the comma becomes the decimal point,
            // so "1.234,567" becomes "1234.567" and truncates to 1234.56. A dot used as the
            // decimal mark is read as grouping: "12.5" gives 125.00. Empty or non-numeric text
            // throws and yields BigDecimal.ZERO, which has scale 0 rather than 0.00.
            return new BigDecimal( valor.replace( ".", "" ).replace( ",", "." ) ).setScale( 2, RoundingMode.DOWN );

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static String retornaPorcentagemFormatada(String valor) {
        try {
            // Blank or null input returns the zero text without parsing.
            if (valor == null || valor.trim().isEmpty()) return "0,00%";

            // Same Brazilian rule of dropping dots, then turning the comma into a dot, so "12,345"
            // becomes 12.345.
            BigDecimal percentual = new BigDecimal(
                    valor.replace(".", "").replace(",", ".")
            );

            // Rounds HALF_UP to two places: 12.345 gives 12.35, printed as "12,35%". Any parse
            // error returns "0,00%".
            BigDecimal formatado = percentual.setScale(2, RoundingMode.HALF_UP);
            return formatado.setScale(2, RoundingMode.HALF_UP).toString().replace(".", ",") + "%";
        } catch (Exception e) {
            return "0,00%";
        }
    }


    public static BigDecimal retornaBigDecimalFormatadoOne( String valor ){
        try {
            if (valor == null) valor = "0.00";
            // Only swaps the comma, so "2,5" gives 2.50, but grouped text like "1.234,5" becomes
            // "1.234.5" and throws.
            return new BigDecimal( valor.replace( ",", "." ) ).setScale( 2, RoundingMode.DOWN );

        } catch (Exception e) {
            // On failure this returns BigDecimal.ONE rather than zero, unlike the neighbouring
            // parsers.
            return BigDecimal.ONE;
        }
    }
    // CONVERTE DE String PARA BigDecimal em Duas Casas
    public static BigDecimal campoTributacaoDTO(String valor) {
        try {
            if (valor == null) valor = "0.00";
            return new BigDecimal( valor.replace( ".", "" ).replace( ",", "." ) ).setScale( 2, RoundingMode.DOWN );
        } catch (Exception e) {
            // Otherwise identical to retornaBigDecimalFormatado(String), but a parse failure,
            // including empty text, returns null, so callers must check for it.
            return null;
        }
    }
    // CONVERTE DE String PARA BigDecimal em Duas Casas
    public static BigDecimal retornaBigDecimalFormatado2Casas( String valor ){
        try {
            // Null is replaced by text that reads as "00" once its dots are removed, which gives
            // 0.00.
            if (valor == null) valor = "0.0.";
            return new BigDecimal( valor.replace( ".", "" ).replace( ",", "." ) ).setScale( 2, RoundingMode.DOWN );

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Same parse, truncation and fallbacks as retornaBigDecimalFormatado2Casas.
     */
    public static BigDecimal rDF2( String valor ){
        try {
            if (valor == null) valor = "0.0.";
            return new BigDecimal( valor.replace( ".", "" ).replace( ",", "." ) ).setScale( 2, RoundingMode.DOWN );

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
    public static BigDecimal retornaBigDecimalNFe( String valor ){
        try {
            if (valor == null) valor = "0.00";
            // Accepts a dot or a comma as the decimal mark but no grouping: "10.50" and "10,50"
            // both give 10.50, while "1.000,00" throws and returns zero.
            return new BigDecimal( valor.replace( ",", "." ) ).setScale( 2, RoundingMode.DOWN );

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal DF2Extado(String valor) {
        try {
            if (valor == null) valor = "0.00";
            // replaceAll with a plain comma pattern behaves as a literal replace here; the value
            // is truncated, so "3,999" gives 3.99.
            return new BigDecimal(valor.replaceAll(",", ".")).setScale(2, RoundingMode.DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal DF2(JTextField campo) {
        try {
            String valor = campo.getText().trim();
            if (valor == null) valor = "0.00";
            // Comma-only swap, so a field showing "1.234,56" fails; the trim lets padded text such
            // as " 2,5 " parse.
            return new BigDecimal(valor.replaceAll(",", ".")).setScale(2, RoundingMode.DOWN);
        } catch (Exception e) {
            // This fallback carries scale 2, so a failure reads as 0.00 here, while most siblings
            // return the plain ZERO.
            return BigDecimal.ZERO.setScale(2, RoundingMode.DOWN);
        }
    }

    public static BigDecimal DF2HD(JTextField campo) {
        try {
            String valor = campo.getText().trim();
            if (valor == null) valor = "0.00";
            // Like DF2(JTextField), but rounds HALF_DOWN: "2,345" gives 2.34 and "2,346" gives
            // 2.35. Failure returns the plain ZERO.
            return new BigDecimal(valor.replaceAll(",", ".")).setScale(2, RoundingMode.HALF_DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }


    /**
     * The field overloads of DF4, DF10 and DF3 truncate and keep thousands dots, while their
     * String overloads strip dots and round HALF_DOWN; "1,23456" gives 1.2345 here but 1.2346 from
     * DF4(String).
     */
    public static BigDecimal DF4(JTextField campo) {
        try {
            String valor = campo.getText().trim();
            if (valor == null) valor = "0.00";
            return new BigDecimal(valor.replaceAll(",", ".")).setScale(4, RoundingMode.DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Pads or truncates to ten places, e.g. "0,5" becomes 0.5000000000.
     */
    public static BigDecimal DF10(JTextField campo) {
        try {
            String valor = campo.getText().trim();
            if (valor == null) valor = "0.00";
            return new BigDecimal(valor.replaceAll(",", ".")).setScale(10, RoundingMode.DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Three places, truncated: "1,2349" gives 1.234.
     */
    public static BigDecimal DF3(JTextField campo) {
        try {
            String valor = campo.getText().trim();
            if (valor == null) valor = "0.00";
            return new BigDecimal(valor.replaceAll(",", ".")).setScale(3, RoundingMode.DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Comma-only parse truncated to two places; failure gives the plain ZERO, unlike
     * DF2(JTextField).
     */
    public static BigDecimal DF2(String valor) {
        try {
            if (valor == null) valor = "0.00";
            return new BigDecimal(valor.replace(",", ".")).setScale(2, RoundingMode.DOWN);

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    // usa a escala definida em scale para a conversao
    public static BigDecimal DFParametro(String valor) {
        try {
            if (valor == null) valor = "0.00";
            // The scale comes from the static field at call time; with 2, "7,129" gives 7.12.
            return new BigDecimal(valor.replace(",", ".")).setScale(scale, RoundingMode.DOWN);

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }


    public static BigDecimal DF4(String valor) {
        try {
            if (valor == null) valor = "0.00";
            // Brazilian parse with HALF_DOWN: "1.000,12345" becomes 1000.12345 and rounds to
            // 1000.1234, because an exact trailing half rounds toward zero.
            return new BigDecimal(valor
                    .replace(".", "")
                    .replace(",", "."))
                    .setScale(4, RoundingMode.HALF_DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal DF10(String valor) {
        try {
            if (valor == null) valor = "0.00";
            // Values with more than ten decimals round HALF_DOWN; shorter ones are padded with
            // zeros.
            return new BigDecimal(valor
                    .replace(".", "")   // tira separador de milhar
                    .replace(",", "."))
                    .setScale(10, RoundingMode.HALF_DOWN);

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal DF3(String valor) {
        try {
            if (valor == null) valor = "0.00";
            // E.g. "2.500,1235" becomes 2500.1235 and rounds to 2500.123 (the exact half goes
            // down), while "2.500,1236" gives 2500.124.
            return new BigDecimal(valor
                    .replace(".", "")   // tira separador de milhar
                    .replace(",", "."))
                    .setScale(3, RoundingMode.HALF_DOWN);

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal DF4Down(String valor) {
        try {
            if (valor == null) valor = "0.00";
            // Brazilian parse like DF4(String), but truncating, so "1,23459" gives 1.2345.
            return new BigDecimal(valor.replace(".", "").replace(",", ".")).setScale(4, RoundingMode.DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal DF2Extado(Double valor) {
        try {
            if (valor == null) return BigDecimal.ZERO;
            // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its
            // long binary expansion; NaN or infinity throw and give zero.
            return BigDecimal.valueOf(valor)
                    .setScale(2, RoundingMode.DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal DF2Double(Double valor) {
        try {
            if (valor == null) return BigDecimal.ZERO;
            // The BigDecimal(double) constructor keeps the exact binary value before rounding
            // HALF_DOWN; 0.125 is exact in binary and so rounds to 0.12.
            return new BigDecimal(
                    Optional.ofNullable(valor).orElse(0D)
            ).setScale(2, RoundingMode.HALF_DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }


    public static BigDecimal DF3Extado(String valor) {
        try {
            if (valor == null) valor = "0.00";
            // Comma-only parse truncated to three places: "0,12345" gives 0.123.
            return new BigDecimal(valor.replaceAll(",", ".")).setScale(3, RoundingMode.DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static String retornaBigDecimalNFe( BigDecimal valor ) {
        try {
            // Truncates to two places with a dot decimal: 9.999 gives "9.99".
            return valor.setScale( 2, RoundingMode.DOWN ).toString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    public static String retornaBigDecimalNFeUP( BigDecimal valor ) {
        try {
            // UP rounds away from zero whenever a nonzero digit is discarded: 1.001 gives "1.01"
            // and -1.001 gives "-1.01".
            return valor.setScale( 2, RoundingMode.UP ).toString();
        } catch (Exception e) {
            return "0.00";
        }
    }


    public static String D2NFeUP( BigDecimal valor ) {
        try {
            // HALF_UP: 2.345 gives "2.35", where the HALF_DOWN helpers give "2.34".
            return valor.setScale( 2, RoundingMode.HALF_UP ).toString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    // CONVERTE DE String PARA BigDecimal em Tres Casas
    public static BigDecimal retornaBigDecimalFormatado3Casas( String valor ){
        try {
            if (valor == null) valor = "0.00";
            // Brazilian parse, three places HALF_DOWN: "1,2345" gives 1.234 and "1,2346" gives
            // 1.235.
            return new BigDecimal( valor.replace( ".", "" ).replace( ",", "." ) )
                    .setScale( 3, RoundingMode.HALF_DOWN );

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal retornaBigDecimalFormatado3CasasUP( String valor ){
        try {
            if (valor == null) valor = "0.00";
            // UP rounding after the Brazilian parse: "1,2341" gives 1.235.
            return new BigDecimal( valor.replace( ".", "" ).replace( ",", "." ) )
                    .setScale( 3, RoundingMode.UP );

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    // CONVERTE DE String PARA BigDecimal em Duas Casas
    public static BigDecimal retornaBigDecimalFormatado2CasasUP( String valor) {
        try {
            if (valor == null) valor = "0.00";
            // HALF_UP to two places: "10,005" gives 10.01.
            return new BigDecimal( valor.replace( ".", "" ).replace( ",", "." ) )
                    .setScale(2, RoundingMode.HALF_UP);

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }


    // CONVERTE DE String PARA BigDecimal em Quatro Casas
    public static BigDecimal retornaBigDecimalFormatado4Casas( String valor ){
        try {
            if (valor == null) valor = "0.00";
            // Four places HALF_DOWN after the Brazilian parse: "0,00005" gives 0.0000 and
            // "0,00006" gives 0.0001.
            return new BigDecimal( valor.replace( ".", "" )
                    .replace( ",", "." ) )
                    .setScale( 4, RoundingMode.HALF_DOWN );

        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal retornaBigDecimalFormatado( JFormattedTextField txt ){
        try {
            // Passes the raw text without trimming; surrounding spaces make the String parser fail
            // and return zero.
            return CampoUtil.retornaBigDecimalFormatado( txt.getText() );
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal retornaBigDecimalFormatado3Casas( JFormattedTextField txt ){
        try {
            // Delegates with the raw text; a null field throws inside the try and yields zero.
            return CampoUtil.retornaBigDecimalFormatado3Casas( txt.getText() );
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
    public static BigDecimal retornaBigDecimalFormatado2Casas( JFormattedTextField txt ){
        try {
            return CampoUtil.retornaBigDecimalFormatado2Casas( txt.getText() );
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    // CONVERTE DE BigDecimal PARA String
    public static String converteBigDecimal4String( BigDecimal valor ){
        try {
            // Four places HALF_DOWN with a comma decimal: 1.23455 gives "1,2345". Null gives "0".
            return String.valueOf(valor.setScale(4, RoundingMode.HALF_DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    // CONVERTE DE BigDecimal PARA String em Duas Casas
    public static String converteBigDecimal2String( BigDecimal valor) {
        try {
            // Truncating counterpart of D2: 5.999 gives "5,99".
            return String.valueOf(valor.setScale(2, RoundingMode.DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    // CONVERTE DE BigDecimal PARA String em Duas Casas
    public static String converteBigDecimal2StringHALF_DOWN(BigDecimal valor) {
        try {
            // HALF_DOWN: 5.005 gives "5,00" and 5.006 gives "5,01".
            return String.valueOf(valor.setScale(2, RoundingMode.HALF_DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    public static String converteBigDecimal2StringHALF_DOWNPercentual(BigDecimal valor) {
        try {
            // Null is treated as zero here, so it prints "0,00%" rather than reaching the catch.
            if (valor == null) valor = BigDecimal.ZERO;
            // força 2 casas
            BigDecimal percentual = valor.setScale(2, RoundingMode.HALF_DOWN);

            // monta o texto no formato "8,00%"
            return percentual.toString().replace(".", ",") + "%";
        } catch (Exception e) {
            return "0,00%";
        }
    }

    public static String converteBigDecimal2StringPixSicredi(BigDecimal valor) {
        try {
            // Keeps the dot decimal on success, e.g. 12.5 gives "12.50"; the failure text is "0".
            return String.valueOf(valor.setScale(2, RoundingMode.HALF_DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    public static String moedaJuno(BigDecimal valor) {
        try {
            // Gives the same output as converteBigDecimal2StringPixSicredi.
            return String.valueOf(valor.setScale(2, RoundingMode.HALF_DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    public static BigDecimal moedaJunoBigDecimal(BigDecimal valor) {
        // There is no try block, so a null value throws NullPointerException to the caller.
        return valor.setScale(2, RoundingMode.HALF_DOWN);
    }

    public static BigDecimal duasCasas(BigDecimal valor) {
        // Same HALF_DOWN rounding as moedaJunoBigDecimal; null also throws.
        return valor.setScale(2, RoundingMode.HALF_DOWN);
    }

    public static BigDecimal duasCasasExata(BigDecimal valor) {
        // Truncates: 3.149 gives 3.14. Null throws.
        return valor.setScale(2, RoundingMode.DOWN);
    }

    // CONVERTE DE BigDecimal PARA String em Duas Casas
    public static String converteBigDecimal2StringExato(BigDecimal valor) {
        try {
            // Gives the same result as converteBigDecimal2String and
            // converteBigDecimal2StringOriginal.
            return String.valueOf(valor.setScale(2, RoundingMode.DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    public static String DF2NFe(BigDecimal valor) {
        try {
            // Dot decimal with HALF_DOWN rounding; null gives "0" without decimals.
            return String.valueOf(valor.setScale(2, RoundingMode.HALF_DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO);
        }
    }

    public static String forCheckApp(BigDecimal valor) {
        try {
            // Truncated text with a dot decimal; null gives "0.00" because the fallback zero is
            // scaled too.
            return String.valueOf(valor.setScale(2, RoundingMode.DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO.setScale(2, RoundingMode.DOWN));
        }
    }

    // CONVERTE DE BigDecimal PARA String COM SIMBOLO DE MOEDA
    public static String converteBigDecimal2StringMoedaReal( BigDecimal valor ){
        // The ¤ placeholder and the grouping and decimal marks come from the JVM default locale,
        // and DecimalFormat rounds HALF_EVEN, so 2.345 shows as 2.34 and 2.355 as 2.36.
        NumberFormat nf = new DecimalFormat("¤ #,###,##0.00");
        String valorFormatado = "0";
        try {
            // Formatting null throws IllegalArgumentException, which is caught and replaced by the
            // formatted zero.
            valorFormatado = nf.format(valor);
        } catch (Exception e) {
            valorFormatado = nf.format(BigDecimal.ZERO);
        }
        return valorFormatado;
    }

    // CONVERTE DE BigDecimal PARA String COM SIMBOLO DE MOEDA de acordo com a quantidade de casas, 3,4 ou 5
    public static String converteBigDecimalCasasStringMoedaReal( int casas, BigDecimal valor ){
        // casas picks the fractional pattern: 3 or 4 give that many places, anything above 4 is
        // capped at 5, and every other value, including 2, 1, 0 or negatives, keeps 2.
        String casasDecimal = "0.00";
        if (casas == 3)
            casasDecimal = "0.000";
        else if (casas == 4)
            casasDecimal = "0.0000";
        else if (casas > 4)
            casasDecimal = "0.00000";
        // The concatenation rebuilds the full pattern, e.g. casas 4 gives "¤ #,###,##0.0000".
        NumberFormat nf = new DecimalFormat("¤ #,###,##" + casasDecimal );
        String valorFormatado = "0";
        try {
            valorFormatado = nf.format(valor);
        } catch (Exception e) {
            valorFormatado = nf.format(BigDecimal.ZERO);
        }
        return valorFormatado;
    }

    // CONVERTE DE BigDecimal PARA String COM SIMBOLO DE MOEDA
    public static String converteBigDecimal3StringMoedaReal( BigDecimal valor ){
        // Three-place version of converteBigDecimal2StringMoedaReal, with the same locale-driven
        // symbols, HALF_EVEN rounding and null fallback.
        NumberFormat nf = new DecimalFormat("¤ #,###,##0.000");
        String valorFormatado = "0";
        try {
            valorFormatado = nf.format(valor);
        } catch (Exception e) {
            valorFormatado = nf.format(BigDecimal.ZERO);
        }
        return valorFormatado;
    }

    // CONVERTE DE BigDecimal PARA String COM SIMBOLO DE MOEDA
    public static String converteBigDecimal4StringMoedaReal( BigDecimal valor ){
        // Four-place version; the formatted zero shows four zero decimals.
        NumberFormat nf = new DecimalFormat("¤ #,###,##0.0000");
        String valorFormatado = "0";
        try {
            valorFormatado = nf.format(valor);
        } catch (Exception e) {
            valorFormatado = nf.format(BigDecimal.ZERO);
        }
        return valorFormatado;
    }

    // CONVERTE DE Double PARA String MANTENDO Original
    public static String converteDoubleString( Double valor ){
        // Keeps every digit Double.toString produces and only swaps the dot: 2.5 gives "2,5". A
        // null Double prints as "null".
        return String.valueOf( valor ).replace( ".", "," );
    }

    public static String double4Real(Double valor) {
        try {
            DecimalFormat formatter = new DecimalFormat("#,##0.00");
            // Grouping and decimal marks follow the default locale; null returns a fixed "0.00"
            // whatever the locale.
            return valor != null ? formatter.format(valor) : "0.00";
        } catch (Exception e) {
            e.printStackTrace();
            return "0.00";
        }
    }

    /**
     * Converts Brazilian-format text to a Double, e.g. "1.234,5" gives 1234.5; null throws at the
     * first replace and also ends as 0.0.
     */
    public static Double string4Double(String valor) {
        try {
            // Remove os separadores de milhares (pontos)
            String valorSemPontos = valor.replace(".", "");
            // Substitui o separador decimal (vírgula) por ponto
            String valorComPontoDecimal = valorSemPontos.replace(",", ".");
            // Converte para double
            return Double.parseDouble(valorComPontoDecimal);
        } catch (Exception e) {
            // Lida com exceções
            e.printStackTrace();
            return 0.0; // Retorna zero em caso de erro
        }
    }

    public static String converteBigDecimal3StringOriginal(BigDecimal valor) {
        try {
            // Three places truncated with a comma decimal: 0.1239 gives "0,123".
            return String.valueOf(valor.setScale(3, RoundingMode.DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    public static String converteBigDecimal2StringOriginal(BigDecimal valor) {
        try {
            // Gives the same result as converteBigDecimal2String.
            return String.valueOf(valor.setScale(2, RoundingMode.DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }


    // CONVERTE STRING PARA DOUBLE
    public static Double converteParaDouble( JTextField campo ){
        try {
            String valor = campo.getText().trim();
            // Only the comma is swapped, so grouped text such as "1.234,5" fails and returns 0.0,
            // as does empty text.
            valor = valor.replace( ",", "." );
            return Double.valueOf( valor );

        } catch (Exception e) {
            return 0.0;
        }
    }

    public static Double toDouble(String conteudo){
        try {
            // Null content throws at the trim and returns 0.0.
            String valor = conteudo.trim();
            valor = valor.replace( ",", "." );
            return Double.valueOf( valor );

        } catch (Exception e) {
            return 0.0;
        }
    }
    // CONVERTE DE BigDecimal PARA String em Três Casas
    public static String converteBigDecimal3String( BigDecimal valor ){
        try {
            // HALF_DOWN to three places: 1.0005 gives "1,000" and 1.0006 gives "1,001".
            return String.valueOf(valor.setScale(3, RoundingMode.HALF_DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }
    // CONVERTE DE String PARA FLOAT
    public static float converteParaFloat( JTextField campo ){
        try {
            // There is no trim here, but Float.parseFloat itself ignores surrounding whitespace;
            // failure returns 0.
            return Float.parseFloat( campo.getText().replace( ",", "." ) );
        } catch (Exception e) {
            return 0;
        }
    }
    // CONVERTE DE Float PARA String
    public static String converterParaString( float valor ){
        // Uses Float.toString output, e.g. 0.1f gives "0,1".
        return String.valueOf( valor ).replace( ".", "," );
    }
    // Long PARA String
    public static String converterParaString(Long valor){
        // Long text contains no dot, so the replace leaves it unchanged; null prints "null".
        return String.valueOf(valor).replace(".", ",");
    }

    public static String converterParaString(BigInteger valor){
        // Null becomes zero, giving "0".
        if(valor == null)valor = BigInteger.ZERO;
        return String.valueOf(valor).replace(".", ",");
    }

    // CONVERTE DE JcampoText PARA Integer
    public static Integer converteInt( JTextField campo ){
        try {
            // The comma becomes a dot, which parseInt rejects, so "12,0" and any other decimal
            // text return 0; only plain integers such as "42" parse.
            return Integer.parseInt( campo.getText().trim().replace( ",", "." ) );
        } catch (Exception e) {
            return 0;
        }
    }

    // CONVERTE DE String PARA Integer
    public static Integer converteInt( String valor ){
        try {
            // Same rule as the field overload; null throws at the trim and returns 0.
            return Integer.valueOf( valor.trim().replace( ",", "." ) );
        } catch (Exception e) {
            return 0;
        }
    }
    // CONVERTE DE Integer PARA String
    public static String converterParaString(Integer valor){
        // The replace never changes integer text; null prints "null".
        return String.valueOf(valor).replace(".", ",");
    }

    // CONVERTE DE Integer PARA String
    public static String int2String(Integer valor){
        // Same output as converterParaString(Integer).
        return String.valueOf(valor).replace(".", ",");
    }
    // CONVERTE DE JcampoText PARA Long
    public static Long converteLong( JTextField campo ){
        try {
            // Only NumberFormatException is caught: empty text returns 0L, but a null field throws
            // NullPointerException to the caller.
            return Long.parseLong( campo.getText().trim() );

        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // CONVERTE DE JcampoText PARA BigInteger
    public static BigInteger converteBigInt( JTextField campo ){
        try {
            // Both dots and commas are removed, so "1.234,56" becomes 123456; as in converteLong,
            // only NumberFormatException is caught.
            return new BigInteger(campo.getText().trim().replace(".","").replace(",",""));

        } catch (NumberFormatException e) {
            return BigInteger.ZERO;
        }
    }

    public static Long converteLong(String campo) {
        try {
            // Long.parseLong(null) also throws NumberFormatException, so null input is logged and
            // returns 0L.
            return Long.parseLong(campo);
        } catch (NumberFormatException e) {
            log.error("Erro ao converter para Long: {}", e.getMessage());
            return 0L;
        }
    }

    public static Long converteLongNulo( JTextField campo ){
        try {
            return Long.parseLong( campo.getText().trim() );

        } catch (Exception e) {
            // Any failure, empty text included, returns null instead of 0L.
            return null;
        }
    }
    // CONVERTE DE BigDecimal PARA String em Duas Casas para Boleto
    public static String converteBigDecimal2StringBoleto( BigDecimal valor ){
        try {
            // Same output as converteBigDecimal2StringHALF_DOWN: 10.005 gives "10,00".
            return String.valueOf(valor.setScale(2, RoundingMode.HALF_DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    public static boolean valorMaiorQueZero( JFormattedTextField txtValor) {
        try {
            // Parses with the Brazilian rule truncated to two places, so "0,009" reads as 0.00 and
            // gives false; BigDecimal.compareTo returns exactly 1 when the value is greater.
            // Unparseable text becomes zero and gives false.
            return CampoUtil.retornaBigDecimalFormatado2Casas(txtValor.getText() ).compareTo( BigDecimal.ZERO ) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean valorMaiorQueZero( JTextField txtValor) {
        try {
            // Same test for a plain text field; the text is not trimmed, so padded input parses as
            // zero and gives false.
            return CampoUtil.retornaBigDecimalFormatado2Casas(txtValor.getText() ).compareTo( BigDecimal.ZERO ) == 1;
        } catch (Exception e) {
            return false;
        }
    }


    public static String integerToString(Integer valor) {
        // Null yields "0"; otherwise the decimal digits of the int, which never contain a dot.
        return valor != null ? String.valueOf(valor).replace(".", ",") : "0";
    }

    public static String float4String(Float valor) {
        DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Rounds to two places HALF_EVEN with US symbols, then reparses and prints with
        // Float.toString, so trailing zeros drop: 3.14159f gives "3.14" and 2.5f gives "2.5". Null
        // gives "0.00".
        return valor != null ? String.valueOf(Float.parseFloat(formatter.format(valor))) : "0.00";
    }

    public static Float string4Float(String valor) {
        // Null or unparseable text leaves 0; commas are not converted, so "1,5" returns 0.
        Float ret = 0F;
        if (valor != null) {
            try {
                ret = Float.parseFloat(valor);
            } catch (NumberFormatException e) {
                ret = 0F;
            }
        }
        return ret;
    }

    // BIG DECIMAL PARA STRING COM PONTUACAO PARA EXIBIR NA SIDA
    public static String D2(BigDecimal valor) {
        try {
            // HALF_DOWN to two places with a comma decimal and no grouping: 1234.565 gives
            // "1234,56".
            return String.valueOf(valor.setScale(2, RoundingMode.HALF_DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    // BIG DECIMAL PARA STRING SEM PONTUACAO
    public static String D2PixPlayload(BigDecimal valor) {
        try {
            // Text with a dot decimal; failure still returns "0.00" because the zero is scaled
            // before printing.
            return String.valueOf(valor.setScale(2, RoundingMode.HALF_DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO.setScale(2, RoundingMode.HALF_DOWN));
        }
    }
    // BIG DECIMAL PARA STRING MANTENDO O PONTO DECIMAL
    public static String D2SmartTEF(BigDecimal valor) {
        try {
            // Same rounding with a dot decimal; null gives "0".
            return String.valueOf(valor.setScale(2, RoundingMode.HALF_DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO);
        }
    }
    // LONG PARA STRING
    public static String L2S(Long valor) {
       // Delegates to converterParaString(Long), so null prints "null".
       return converterParaString(valor);
    }

    // BIG DECIMAL PARA STRING SEM PONTUAÇÃO PARA EXIBIR NA SIDA
    public static String D0(BigDecimal valor) {
        try {
            // Rounds to a whole number HALF_DOWN: 2.5 gives "2" and 2.51 gives "3".
            return String.valueOf(valor.setScale(0, RoundingMode.HALF_DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    public static BigDecimal toScale2(BigDecimal valor) {
        try {
            // Null yields 0.00 with scale 2.
            return valor.setScale(2, RoundingMode.HALF_DOWN);
        } catch (Exception e) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_DOWN);
        }
    }

    // BIG DECIMAL PARA STRING SEM PONTUAÇÃO
    public static String D2EFD(BigDecimal valor) {
        try {
            // Dot decimal with HALF_DOWN rounding; null gives "0".
            return String.valueOf(valor.setScale(2, RoundingMode.HALF_DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO);
        }
    }

      // BIG DECIMAL PARA STRING COM PONTUAÇÃO PARA EXIBIR NA SIDA
    public static String D3(BigDecimal valor) {
        try {
            // Three places HALF_DOWN with a comma decimal: 1.2345 gives "1,234".
            return String.valueOf(valor.setScale(3, RoundingMode.HALF_DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    // BIG DECIMAL PARA STRING COM PONTUAÇÃO PARA EXIBIR NA SIDA
    public static String D4(BigDecimal valor) {
        try {
            return String.valueOf(valor.setScale(4, RoundingMode.HALF_DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }
    // BIG DECIMAL PARA STRING COM PONTUAÇÃO PARA EXIBIR NA SIDA
    public static String D10(BigDecimal valor) {
        try {
            // Pads or rounds to ten places, e.g. 1.5 gives "1,5000000000".
            return String.valueOf(valor.setScale(10, RoundingMode.HALF_DOWN)).replace(".", ",");
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO).replace(".", ",");
        }
    }

    // BIG DECIMAL PARA STRING SEM PONTUAÇÃO PARA NFe
    public static String D4NFe(BigDecimal valor) {
        try {
            // Dot decimal; the failure text is zero at four places, "0.0000".
            return String.valueOf(valor.setScale(4, RoundingMode.HALF_DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO.setScale(4, RoundingMode.HALF_DOWN));
        }
    }
    // BIG DECIMAL PARA STRING SEM PONTUAÇÃO PARA NFe
    public static String D10NFe(BigDecimal valor) {
        try {
            return String.valueOf(valor.setScale(10, RoundingMode.HALF_DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO.setScale(10, RoundingMode.HALF_DOWN));
        }
    }

    // BIG DECIMAL PARA STRING SEM PONTUAÇÃO PARA NFe
    public static String D2NFe(BigDecimal valor) {
        try {
            // Truncates rather than rounds, unlike D2NFeHALF_DOWN: 1.239 gives "1.23".
            return String.valueOf(valor.setScale(2, RoundingMode.DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO.setScale(2, RoundingMode.DOWN));
        }
    }

    // BIG DECIMAL PARA STRING SEM PONTUAÇÃO PARA NFe
    public static String D2NFeHALF_DOWN(BigDecimal valor) {
        try {
            // HALF_DOWN with a dot decimal: 1.235 gives "1.23".
            return String.valueOf(valor.setScale(2, RoundingMode.HALF_DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO.setScale(2, RoundingMode.HALF_DOWN));
        }
    }


    // BIG DECIMAL PARA STRING SEM PONTUAÇÃO PARA NFe
    public static String D3NFe(BigDecimal valor) {
        try {
            // HALF_DOWN to three places: 1.2345 gives "1.234".
            return String.valueOf(valor.setScale(3, RoundingMode.HALF_DOWN));
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO.setScale(3, RoundingMode.HALF_DOWN));
        }
    }
    
    public static String D0NFe(BigDecimal valor) {
        try {
            // intValue drops the fraction toward zero, so 2.9 gives "2" and -2.9 gives "-2";
            // values beyond the int range keep only their low 32 bits. Null lands in the catch and
            // gives "0".
            return String.valueOf(valor.intValue());
        } catch (Exception e) {
            return String.valueOf(BigDecimal.ZERO.intValue());
        }
    }

    public static Long intToLong(Integer id) {
        try {
            // A null id throws NullPointerException, which the NumberFormatException handler does
            // not catch.
            return id.longValue();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
    
      public static BigDecimal DF2Exato(BigDecimal valor) {
        // Null gives BigDecimal.ZERO with scale 0; anything else is truncated to two places, like
        // duasCasasExata.
        return valor != null ? valor.setScale(2, RoundingMode.DOWN) : BigDecimal.ZERO;
    }

}
