package com.galrinia.motor.componente.util;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DataUtil {
	
	public static SimpleDateFormat dateSql = new SimpleDateFormat("yyyy-MM-dd");
	
	public static String dataSql(LocalDate data) {
	    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd"); 
	    return data.format(formatter);
		
	}
	
	public static String dataSql(Date data) {
	    return new SimpleDateFormat("yyyy-MM-dd").format(data);
	}
	
	public static LocalDate dataIbpt(String data) {
	    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy"); 
		 LocalDate dataIbpt = LocalDate.parse(data, formatter);
		 return dataIbpt != null ? dataIbpt : LocalDate.now();
		
	}
	
	// Converte LocalDate para Date
    public static Date asDate(LocalDate data) {
        return data != null ? Date.from(data.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()) : null;
    }

    // Converte LocalDateTime para Date
    public static Date asDate(LocalDateTime data) {
        return data != null ? Date.from(data.atZone(ZoneId.systemDefault()).toInstant()) : null;
    }

    // Converte Date para LocalDate (no fuso padrão do sistema)
    public static LocalDate asLocalDate(Date data) {
        return data != null ? Instant.ofEpochMilli(data.getTime()).atZone(ZoneId.systemDefault()).toLocalDate() : null;
    }

    // Converte Date para LocalDateTime
    public static LocalDateTime asLocalDateTime(Date data) {
        return data != null ? Instant.ofEpochMilli(data.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime() : null;
    }

    // Converte LocalDate para LocalDateTime (no início do dia)
    public static LocalDateTime asLocalDateTime(LocalDate data) {
        return data != null ? data.atStartOfDay() : null;
    }

    // Converte LocalDate para String no formato "DD-MM-YYYY"
    public static String asString(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        return data != null ? data.format(formatter) : "Sem dados";
    }
    
    // Converte LocalDate para String no formato "YYYY-MM-DD"
    public static String asAsaas(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return data != null ? data.format(formatter) : "Sem dados";
    }
    
    // Converte LocalDate para String no formato "DDMMYY"
    public static String asSmartNFe(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyy");
        return data != null ? data.format(formatter) : "010190";
    }

    // Converte LocalDate para String no formato "YYYY-MM-DD"
    public static String asRastro(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return data != null ? data.format(formatter) : "Sem dados";
    }
    
    public static String asTEF(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        return data != null ? data.format(formatter) : LocalDate.now().format(formatter);
    }
    
    public static String asTEF(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        return data != null ? data.format(formatter) : LocalDate.now().format(formatter);
    }
    
    public static String asTEFHora(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HHmmss");
        return data != null ? data.atStartOfDay().format(formatter) : LocalDateTime.now().format(formatter);
    }
    
    public static String asTEFHora(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HHmmss");
        return data != null ? data.format(formatter) : LocalDateTime.now().format(formatter);
    }

    
    // Converte LocalDate para String no formato "DD/MM/YYYY"
    public static String asSafe2Pay(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return data != null ? data.format(formatter) : "";
    }

    // Converte LocalDateTime para String no formato "YYYY-MM-DD HH:MM:SS"
    public static String asAsaas(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return data != null ? data.format(formatter) : "Sem dados";
    }
    
    // Converte String para LocalDateTime, priorizando o formato com hora
    public static LocalDateTime asAsaas(String data) {
        try {
            // Tenta primeiro com o formato que inclui a hora
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            return LocalDateTime.parse(data, formatter);
        } catch (Exception e) {
            // Se falhar, tenta o formato que apenas contém a data
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate conversao = LocalDate.parse(data, formatter);
            if (conversao != null) {
                // Converte o LocalDate para LocalDateTime, definindo o início do dia
                return asLocalDateTime(conversao);
            }
            return null;
        }
    }
    
    public static LocalDateTime asLocalDateTime(String data) {
        try {
            // Tenta primeiro com o formato que inclui a hora
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            return LocalDateTime.parse(data, formatter);
        } catch (Exception e) {
            // Se falhar, tenta o formato que apenas contém a data
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate conversao = LocalDate.parse(data, formatter);
            if (conversao != null) {
                // Converte o LocalDate para LocalDateTime, definindo o início do dia
                return asLocalDateTime(conversao);
            }
            return null;
        }
    }
    
    public static LocalDateTime dataSmartNFe(String data) {
        try {
            // Tenta primeiro com o formato que inclui a hora
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
            return LocalDateTime.parse(data, formatter);
        } catch (Exception e) {
            // Se falhar, tenta o formato que apenas contém a data
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate conversao = LocalDate.parse(data, formatter);
            if (conversao != null) {
                // Converte o LocalDate para LocalDateTime, definindo o início do dia
                return asLocalDateTime(conversao);
            }
            return null;
        }
    }
    
    public static LocalDate asLocalDateString(String data) {
    	try {
    		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd"); 
			 return LocalDate.parse(data, formatter);
		} catch (Exception e) {
		}
    	return null;
    }
    

    // Converte LocalDate para String no formato "DDMMYYYY"
    public static String asStringBancoDIAMESANO(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyyyy");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    // Converte LocalDate para String no formato "YYYY-MM-DD"
    public static String asStringNFe(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    
    // Converte LocalDate para String no formato "DD/MM/YYYY"
    public static String asStringBoleto(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    public static String asStringIngles(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return data != null ? data.format(formatter) : "Sem dados";
    }
    
    // Converte LocalDate para String no formato "HH:MM:SS"
    public static String asStringHora(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        return data != null ? data.atStartOfDay().format(formatter) : "Sem dados";
    }

    // Converte LocalDateTime para String no formato "HH:MM:SS"
    public static String asStringHora(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    public static String asStringDataHora(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return data != null ? data.format(formatter) : "Sem dados";
    }
    
    // Converte LocalDateTime para String no formato "DD-MM-YYYY HH:MM:SS"
    public static String asString(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
        return data != null ? data.format(formatter) : "Sem dados";
    }
    
    // Converte LocalDateTime para String no formato "DD/MM/YYYY"
    public static String asStringSodata(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    // Converte LocalDateTime para String no formato "DD-MM-YYYY" (sem horas)
    public static String asStringDataSemHora(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    public static boolean compararDataAtual(LocalDate vencimento) {
        if (vencimento == null) {
            return false;
        }
    
        // Compare the current date with the due date (vencimento)
        return vencimento.isBefore(LocalDate.now());
    }
    
    public static LocalDate dataAsaas(String data) {
    	try {
    		return  LocalDate.parse(data, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
		} catch (Exception e) {
		}
    	return null;
    }
    
    public static LocalDate padrao(String data,String padrao) {
    	try {
    		return  LocalDate.parse(data, DateTimeFormatter.ofPattern(padrao));
		} catch (Exception e) {			
		}
    	return null;
    }
    
    //filename - data e hora ddMMyyyyHHmmss
	public static String asFile4CheckApp(LocalDateTime data) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyyyyHHmmss");
		return data != null ? data.format(formatter) : "Sem dados";
	}
	
    public static String dataAtual() {
    	return "Data "+asString(LocalDateTime.now());
    }
}
