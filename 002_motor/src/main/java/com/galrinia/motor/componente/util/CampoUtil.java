/*
 * Static helpers that turn text-field strings into BigDecimal, Long, Integer or Float values, turn
 * numbers back into strings with a fixed number of decimals, and colour a component to mark focus.
 * String parsers treat a comma as the decimal point, and the "Formatado" variants first drop every
 * dot as a thousands separator. Most methods catch any exception and return a fallback, and the
 * fallback differs by method: zero, one, null, "0" or "0.00". Scale and rounding mode also differ
 * per method, so helpers with similar names can return different values for the same input.
 */
package com.galrinia.motor.componente.util;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

public class CampoUtil {

	
	/**
	 * HALF_DOWN to two places: 1.005 gives 1.00 and 1.006 gives 1.01. A null input is caught and
	 * yields "0" with no decimals.
	 */
	public static String valorNfse(BigDecimal valor) {
	try {
		return valor.setScale(2, RoundingMode.HALF_DOWN).toString();
	} catch (Exception e) {
	}
	return "0";
	}
	
	/**
	 * The comma becomes the decimal point but dots are kept, so "1.234,56" turns into "1.234.56",
	 * cannot be parsed and returns zero. "12,349" truncates to 12.34.
	 */
	public static BigDecimal DF2(String valor) {
		try {
			if(valor == null)valor = "0.00";
			
			return new BigDecimal(valor.replace(",",".")).setScale(2,RoundingMode.DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}

	/**
	 * A red background with white text marks the field, then focus is requested. perdeFoco
	 * restores a pale yellow background with black text and does not move focus.
	 */
	public static void ganhaFoco(JComponent campo) {
		campo.setBackground(Color.RED);
		campo.setForeground(Color.WHITE);
		campo.grabFocus();
	}

	public static void perdeFoco(JComponent campo) {
		campo.setBackground(new Color(255,255,204));
		campo.setForeground(Color.BLACK);
	}

	public static BigDecimal retornaBigDecimalFormatado(String valor) {
		try {
			if(valor == null)valor = "0.00";
			// Thousands dots are removed before the comma becomes the point: "1.234,567" becomes
			// "1234.567" and then 1234.56. A plain "12.50" loses its dot and reads as 1250.00.
			return new BigDecimal(valor.replace(".", "").replace(",", ".")).setScale(2,RoundingMode.DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	/**
	 * Parses like DF2(String), but unparsable text returns one instead of zero.
	 */
	public static BigDecimal retornaBigDecimalFormatadoOne(String valor) {
		try {
			if(valor == null)valor = "0.00";
			return new BigDecimal(valor.replace(",", ".")).setScale(2,RoundingMode.DOWN);
		} catch (Exception e) {
			return BigDecimal.ONE;
		}
		
	}
	/**
	 * Parses like retornaBigDecimalFormatado, but unparsable text returns null.
	 */
	public static BigDecimal campoTributacaoDTO(String valor) {
		try {
			if(valor == null)valor = "0.00";
			return new BigDecimal(valor.replace(".", "").replace(",", ".")).setScale(2,RoundingMode.DOWN);
		} catch (Exception e) {
			return null;
		}
		
	}
	
	public static BigDecimal retornaBigDecimalFormatado2Casas(String valor) {
		try {
			// The null default "0.0.." loses its dots to become "00", so null still yields 0.00.
			if(valor == null)valor = "0.0..";
			return new BigDecimal(valor.replace(".", "").replace(",", ".")).setScale(2,RoundingMode.DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	/**
	 * Same parsing and truncation as DF2(String).
	 */
	public static BigDecimal retornaBigDecimalNFe(String valor) {
		try {
			if(valor == null)valor = "0.00";
			return new BigDecimal(valor.replace(",", ".")).setScale(2,RoundingMode.DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}

	/**
	 * Same parsing and truncation as DF2(String).
	 */
	public static BigDecimal DF2Exatado(String valor) {
		try {
			if(valor == null)valor = "0.00";
			return new BigDecimal(valor.replace(",", ".")).setScale(2,RoundingMode.DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	/**
	 * Rounds HALF_DOWN: 2.345 gives 2.34 and 2.346 gives 2.35. A null value is not caught.
	 */
	public static BigDecimal DF2UP(BigDecimal valor) {
		return valor.setScale(2,RoundingMode.HALF_DOWN);
	}

	/**
	 * Truncates to two places and keeps the dot, so 7.899 gives "7.89"; the null fallback is "0".
	 */
	public static String DF2Extado(BigDecimal valor) {
		try {
			return String.valueOf(valor.setScale(2,RoundingMode.DOWN));
		} catch (Exception e) {
			return String.valueOf(BigDecimal.ZERO).replace(".",",");
		}
		
	}
	
	public static BigDecimal DF2Down(BigDecimal valor) {
		try {
			return valor.setScale(2,RoundingMode.DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO.setScale(2,RoundingMode.DOWN);
		}
		
	}

	/**
	 * HALF_UP, whereas the String overload truncates: 2.345 gives 2.35.
	 */
	public static BigDecimal DF2(BigDecimal valor) {
		try {
			return valor.setScale(2,RoundingMode.HALF_UP);
		} catch (Exception e) {
			return BigDecimal.ZERO.setScale(2,RoundingMode.HALF_UP);
		}
		
	}
	
	/**
	 * UP rounds away from zero on any remainder: 2.341 gives "2.35" and -2.341 gives "-2.35".
	 */
	public static String DF2NFe(BigDecimal valor) {
		try {
			return String.valueOf(valor.setScale(2,RoundingMode.UP));
		} catch (Exception e) {
			return String.valueOf(BigDecimal.ZERO);
		}
		
	}
	
	/**
	 * Four places, truncated: 0.12349 gives "0.1234".
	 */
	public static String DF4Extado(BigDecimal valor) {
		try {
			return String.valueOf(valor.setScale(4,RoundingMode.DOWN));
		} catch (Exception e) {
			return String.valueOf(BigDecimal.ZERO).replace(".",",");
		}
		
	}

	public static String DF3Extado(BigDecimal valor) {
		try {
			return String.valueOf(valor.setScale(3,RoundingMode.DOWN));
		} catch (Exception e) {
			return String.valueOf(BigDecimal.ZERO).replace(".",",");
		}
		
	}

	/**
	 * Three-place form of DF2Exatado; unparsable text yields an unscaled zero.
	 */
	public static BigDecimal DF3Extado(String valor) {
		try {
			if(valor == null)valor = "0.00";
			return new BigDecimal(valor.replace(",", ".")).setScale(3,RoundingMode.DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	public static BigDecimal DF4Extado(String valor) {
		try {
			if(valor == null)valor = "0.00";
			return new BigDecimal(valor.replace(",", ".")).setScale(4,RoundingMode.DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}

	
	public static String retornaBigDecimalNFe(BigDecimal valor) {
		try {
			return valor.setScale(2,RoundingMode.DOWN).toString();
		} catch (Exception e) {
			return "0.00";
		}
		
	}
	
	/**
	 * Null is turned into zero first, so it returns 0.00; 2.345 gives 2.34.
	 */
	public static BigDecimal D2_HALF_DOWN(BigDecimal valor) {
		try {
			if(valor == null)valor = BigDecimal.ZERO;
			return valor.setScale(2,RoundingMode.HALF_DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}	
	
	
	

	public static BigDecimal DOWN2(BigDecimal valor) {
		try {
			if(valor == null)valor = BigDecimal.ZERO;

			return valor.setScale(2, RoundingMode.DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	
	public static BigDecimal retornaBigDecimalFormatado3Casas(String valor) {
		try {
			if(valor == null)valor = "0.00";
			// Drops thousands dots, then rounds HALF_DOWN to three places: "1.234,5675" gives
			// 1234.567.
			return new BigDecimal(valor.replace(".", "").replace(",", ".")).setScale(3,RoundingMode.HALF_DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	public static BigDecimal retornaBigDecimalFormatado3CasasUP(String valor) {
		try {
			if(valor == null)valor = "0.00";
			// UP to three places: "0,1231" gives 0.124.
			return new BigDecimal(valor.replace(".", "").replace(",", ".")).setScale(3,RoundingMode.UP);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	

	public static BigDecimal retornaBigDecimalFormatado2CasasUP(String valor) {
		try {
			if(valor == null)valor = "0.00";
			// HALF_UP to two places: "10,005" gives 10.01.
			return new BigDecimal(valor.replace(".", "").replace(",", ".")).setScale(2,RoundingMode.HALF_UP);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	
	public static BigDecimal retornaBigDecimalFormatado4Casas(String valor) {
		try {
			if(valor == null)valor = "0.00";
			return new BigDecimal(valor.replace(".", "").replace(",", ".")).setScale(4,RoundingMode.HALF_DOWN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	
	
	
	/**
	 * Delegates on the field text; a null field is caught and yields zero.
	 */
	public static BigDecimal retornaBigDecimalFormatado(JFormattedTextField txt) {
		try {
			return retornaBigDecimalFormatado(txt.getText());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	public static BigDecimal retornaBigDecimalFormatado3Casas(JFormattedTextField txt) {
		try {
			return retornaBigDecimalFormatado3Casas(txt.getText());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	public static BigDecimal retornaBigDecimalFormatado2Casas(JFormattedTextField txt) {
		try {
			return  retornaBigDecimalFormatado2Casas(txt.getText());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	/**
	 * HALF_DOWN to two places with a dot; null falls through the catch to "0".
	 */
	public static String converteBigDecimal2StringPixSicredi(BigDecimal valor){
		
		try {
			return String.valueOf(valor.setScale(2,RoundingMode.HALF_DOWN));
		} catch (Exception e) {
			
		}
		return String.valueOf(BigDecimal.ZERO).replace(".", ",");
	}
	
	
    public static String moedaJuno(BigDecimal valor) {
	try {
	    return String.valueOf(valor.setScale(2,RoundingMode.HALF_DOWN));
	} catch (Exception e) {
		
	}
	return String.valueOf(BigDecimal.ZERO).replace(".", ",");
    }
    
    /**
     * HALF_DOWN to two places; null is not caught.
     */
    public static BigDecimal moedaJunoBigDecimal(BigDecimal valor) {
		return valor.setScale(2,RoundingMode.HALF_DOWN);
    }
    
    public static BigDecimal duasCasas(BigDecimal valor) {
    	return valor.setScale(2,RoundingMode.HALF_DOWN);
    }
    
    public static BigDecimal duasCasasScanntech(BigDecimal valor) {
    	return valor.setScale(2,RoundingMode.DOWN);
    }
    
    public static BigDecimal duasCasasScanntechHALF_DOWN(BigDecimal valor) {
    	// Truncating to three places first means only the third decimal decides the rounding:
    	// 1.2359 becomes 1.235 and then 1.23, while direct HALF_DOWN would give 1.24.
    	BigDecimal valorRetorno = valor.setScale(3,RoundingMode.DOWN);
    	return valorRetorno.setScale(2,RoundingMode.HALF_DOWN);
    }
	
    /**
     * Same two-step rounding as the method above.
     */
    public static BigDecimal DF2_One(BigDecimal valor) {
    	BigDecimal valorRetorno = valor.setScale(3,RoundingMode.DOWN);
    	return valorRetorno.setScale(2,RoundingMode.HALF_DOWN);
    }
    
    public static BigDecimal tresCasasScanntech(BigDecimal valor) {
    	return valor.setScale(3,RoundingMode.DOWN);
    }
    
    public static BigDecimal duasCasasExata(BigDecimal valor) {
    	// Null counts as zero and gives 0.00.
    	return Optional.ofNullable(valor).orElse(BigDecimal.ZERO).setScale(2,RoundingMode.DOWN);
    }

	public static BigDecimal DF2Return(BigDecimal valor) {
		return Optional.ofNullable(valor).orElse(BigDecimal.ZERO).setScale(2,RoundingMode.DOWN);
	}

	public static String converteBigDecimal2StringExato(BigDecimal valor) {
    	try {
			// Comma-decimal output, truncated: 12.349 gives "12,34".
			return String.valueOf(valor.setScale(2,RoundingMode.DOWN)).replace(".", ",");
		} catch (Exception e) {
			return String.valueOf(BigDecimal.ZERO).replace(".", ",");
		}
    }
    
    public static String forCheckApp(BigDecimal valor) {
    	try {
			return String.valueOf(valor.setScale(2,RoundingMode.DOWN));
		} catch (Exception e) {
			// Falls back to "0.00", whereas DF2Extado falls back to "0".
			return String.valueOf(BigDecimal.ZERO.setScale(2,RoundingMode.DOWN));
		}
    }
    
    public static String D2ExatoTela(BigDecimal valor) {
    	// Built from DF2Extado: 1234.5 gives "R$ 1234,50", with no thousands grouping; null gives
    	// "R$ 0".
    	return "R$ "+DF2Extado(valor).replace(".", ",");
    }
	
    public static String converteBigDecimal2StringMoedaReal(BigDecimal valor){
		// ¤ is the currency sign of the default locale, and the grouping and decimal separators
		// come from that locale too, so the output depends on the JVM locale. Only the last
		// grouping interval counts, so digits group in threes. A null value throws inside format
		// and the zero fallback is used.
		NumberFormat nf = new DecimalFormat("¤ #,###,##0.00");
		
		String valorFormatado = "0";
		
		try {
			valorFormatado = nf.format(valor);
		} catch (Exception e) {
			valorFormatado = nf.format(BigDecimal.ZERO);
		}
		
		return valorFormatado;
	}
    
    /**
     * casas 3 gives three fraction digits, 4 gives four, anything above 4 gives five, and any
     * other value, 0 and negatives included, gives two.
     */
    public static String converteBigDecimalCasasStringMoedaReal(int casas, BigDecimal valor) {
    	String casasDecimal = "0.00";
    	
    	if(casas == 3) {
    		casasDecimal = "0.000";
    	}else if(casas == 4) {
    		casasDecimal =  "0.0000";
    	}else if(casas > 4) {
    		casasDecimal = "0.00000";
    	}
		NumberFormat nf = new DecimalFormat("¤ #,###,##"+casasDecimal);
		
		String valorFormatado = "0";
		
		try {
			valorFormatado = nf.format(valor);
		} catch (Exception e) {
			valorFormatado = nf.format(BigDecimal.ZERO);
		}
		
		return valorFormatado;
    }
	
	public static String converteBigDecimal3StringMoedaReal(BigDecimal valor){
		NumberFormat nf = new DecimalFormat("¤ #,###,##0.000");
		
		String valorFormatado = "0";
		
		try {
			valorFormatado = nf.format(valor);
		} catch (Exception e) {
			valorFormatado = nf.format(BigDecimal.ZERO);
		}
		
		return valorFormatado;
	}
    public static String converteBigDecimal4StringMoedaReal(BigDecimal valor){
		NumberFormat nf = new DecimalFormat("¤ #,###,##0.0000");
		
		String valorFormatado = "0";
		try {
			valorFormatado = nf.format(valor);
		} catch (Exception e) {
			valorFormatado = nf.format(BigDecimal.ZERO);
		}
		
		return valorFormatado;
	}
    
    /**
     * A null Double becomes the text "null".
     */
    public static String converteDoubleString(Double valor) {
    	return String.valueOf(valor).replace(".", ",");
    }
	
	/**
	 * Truncates to three places; converteBigDecimal3String below rounds HALF_DOWN instead.
	 */
	public static String converteBigDecimal3StringOriginal(BigDecimal valor){
		try {
			return String.valueOf(valor.setScale(3,RoundingMode.DOWN)).replace(".", ",");
		} catch (Exception e) {}
		
		return String.valueOf(BigDecimal.ZERO).replace(".", ",");
	}
	
	public static String converteBigDecimal3String(BigDecimal valor){
		try {
			return String.valueOf(valor.setScale(3,RoundingMode.HALF_DOWN)).replace(".", ",");
		} catch (Exception e) {}
		
		return String.valueOf(BigDecimal.ZERO).replace(".", ",");
	}

	public static Float converteParaFloat(JTextField campo) {
		try {
			// Accepts a comma decimal; empty or bad text returns 1, not 0.
			return Float.parseFloat(campo.getText().replace(",", "."));
		} catch (Exception e) {
			return 1f;
		}
	}

	/**
	 * Null becomes 1 and is shown as "1,0".
	 */
	public static String converterParaString(Float valor) {
		if(valor == null)valor = 1f;
		return String.valueOf(valor).replace(".", ",");
	}
	
	public static String converterParaString(Long valor) {
		return valor==null?"":String.valueOf(valor).replace(".", ",");
	}
	
	public static Integer converteInt(JTextField campo) {
		try {
			// Turning the comma into a dot still leaves a non-integer, so "3,5" cannot be parsed
			// and returns 1.
			return Integer.parseInt(campo.getText().trim().replace(",", "."));
		} catch (Exception e) {
			return 1;
		}
	}
	
	public static Integer converteInt(String valor) {
		try {
			return Integer.parseInt(valor.trim().replace(",", "."));
		} catch (Exception e) {
			// This String overload falls back to 0, the field overload to 1.
			return 0;
		}
	}

	public static String converterParaString(Integer valor) {
		return String.valueOf(valor).replace(".", ",");
	}
	
	public static String converterParaString(BigInteger valor) {
		return String.valueOf(valor).replace(".", ",");
	}

	public static Long converteLong(JTextField campo) {
		try {
			// Only NumberFormatException is caught, so a null field throws NullPointerException to
			// the caller.
			return Long.parseLong(campo.getText().trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public static Long converteLong(String campo) {
		try {
			// No trim here, so " 12" returns 0; null also returns 0, because parseLong throws
			// NumberFormatException for null.
			return Long.parseLong(campo);
		} catch (NumberFormatException e) {

		}
		return 0L;
	}
	
	public static BigInteger converteBigInteger(String campo) {
		try {
			// A null string throws NullPointerException from the constructor, and it is not
			// caught.
			return new BigInteger(campo);
		} catch (NumberFormatException e) {

		}
		return BigInteger.ZERO;
	}

	public static Long converteLongNulo(JTextField campo) {
		try {
			// Blank or non-numeric text yields null, so a caller can tell an empty field from
			// zero.
			return Long.parseLong(campo.getText().trim());
		} catch (Exception e) {
			return null;
		}
		
	}

	public static String converteBigDecimal2StringBoleto(BigDecimal valor) {
		try {
			// HALF_DOWN with a comma decimal: 10.005 gives "10,00".
			return String.valueOf(valor.setScale(2,RoundingMode.HALF_DOWN)).replace(".", ",");
		} catch (Exception e) {
			return String.valueOf(BigDecimal.ZERO).replace(".", ",");
		}
	}
	
	
	public static boolean valorMaiorQueZero(JFormattedTextField txtValor) {
	  try {
		
		// Parses with thousands dots stripped and is true only for a strictly positive value;
		// "0,004" truncates to 0.00 and returns false.
		return  CampoUtil.retornaBigDecimalFormatado2Casas(txtValor.getText()).compareTo(BigDecimal.ZERO)==1?true:false;
		
	  } catch (Exception e) {
	
	  }
	return false;	
	}
	
	public static boolean valorMaiorQueZero(JTextField txtValor) {
		  try {
			
			return  CampoUtil.retornaBigDecimalFormatado2Casas(txtValor.getText()).compareTo(BigDecimal.ZERO)==1?true:false;
			
		  } catch (Exception e) {
		
		  }
		return false;	
		}
	
	public static String integerToString(Integer valor) {
		// Null becomes "0".
		return valor!=null?String.valueOf(valor).replace(".", ","):"0";
	}

	// Método principal para teste
	public static void main(String[] args) {
		// BigDecimal subtraction keeps the larger scale, so 35.90 - 8.97550 prints 26.92450 and
		// the grand total prints 52.68700.
		BigDecimal desconto = new BigDecimal("8.97550"); 
		BigDecimal valor = new BigDecimal("35.90");
		BigDecimal total = valor.subtract(desconto);
		System.out.println("Desconto : "+ desconto);
		System.out.println("Valor : "+ valor);
		System.out.println("Total : "+ total);
		
		BigDecimal desconto2 = new BigDecimal("8.58750"); 
		BigDecimal valor2 = new BigDecimal("34.35");
		BigDecimal total2 = valor2.subtract(desconto2);
		System.out.println("\nItens 2");
		System.out.println("Desconto2 : "+ desconto2);
		System.out.println("Valor2 : "+ valor2);
		System.out.println("Total : "+ total2);
		
		System.out.println("\nTotal Geral : "+ total.add(total2));
	}
	
	
}
