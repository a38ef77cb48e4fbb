/*
 * Converts between text, LocalDate, LocalDateTime, java.util.Date and XMLGregorianCalendar values.
 * Each method stands alone; the only shared state is the logger and a public SimpleDateFormat
 * field. Text is parsed with one fixed pattern per method, such as yyyy-MM-dd, dd-MM-yyyy,
 * d/M/yyyy HH:mm or offset timestamps, and formatted into dd/MM/yyyy and compact variants.
 * Conversions involving Date pass through the JVM's system default time zone. Failure handling
 * differs by method: some return null, one logs, and others let the parse exception reach the
 * caller, while most formatters return the text Sem dados for a null input.
 */
package com.galrinia.motor.util;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataUtil {
    private static final Logger log = LoggerFactory.getLogger(DataUtil.class);

    /**
     * Single public instance for the ISO date pattern; as a static non-final field, any caller can
     * reassign or reconfigure it.
     */
    public static SimpleDateFormat dateSql = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Formats as ISO yyyy-MM-dd; a null date throws NullPointerException rather than returning a
     * placeholder.
     */
    public static String dataSql(LocalDate localDate) {
        return localDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }

    /**
     * Converte texto no formato d/M/yyyy HH:mm para Date
     */
    public static Date converterParaDate(String dataTexto) {
        // Any failure, including unparseable or null text, is logged and turned into a null
        // result. SimpleDateFormat is lenient by default, so out-of-range fields such as month 13
        // roll over into the next year instead of failing.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy HH:mm");
            return sdf.parse(dataTexto);
        } catch (Exception e) {
            log.error("Erro ao converter data", e);
            return null;
        }
    }

    /**
     * Conversão caso queira apenas a data como LocalDate
     */
    public static LocalDate converterParaLocalDate(String dataTexto) {
        // Obtenha o LocalDateTime da data e hora completas
        LocalDateTime dataHora = converterParaLocalDateTime(dataTexto);
        // Extraia apenas a parte da data
        return dataHora.toLocalDate();
    }

    /**
     * Conversão caso queira a data e hora como LocalDateTime
     */
    public static LocalDateTime converterParaLocalDateTime(String dataTexto) {
        // Define o formato da data e hora
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy HH:mm");
        // Converte a string para LocalDateTime
        return LocalDateTime.parse(dataTexto, formatter);
    }

    /**
     * Gives the same ISO output as the LocalDate overload, reading the Date in the system default
     * zone; a null date throws.
     */
    public static String dataSql(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Uses midnight at the start of the given day in the system default zone, so the resulting
     * instant depends on where the JVM runs; null gives null.
     */
    public static Date asDate(LocalDate data) {
        return data != null ? Date.from(data.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()) : null;
    }

    /**
     * Interprets the wall-clock value in the system default zone; for a time inside a
     * daylight-saving gap, zone resolution shifts it later by the length of the gap.
     */
    public static Date asDate(LocalDateTime data) {
        return data != null ? Date.from(data.atZone(ZoneId.systemDefault()).toInstant()) : null;
    }

    /**
     * Inverse of asDate(LocalDate): the instant is read back in the system default zone and the
     * time of day is dropped, so a round trip through the same zone returns the original date.
     */
    public static LocalDate asLocalDate(Date date) {
        return date != null ? Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate() : null;
    }

    /**
     * Reads the Date's epoch milliseconds in the system default zone; null gives null.
     */
    public static LocalDateTime asLocalDateTime(Date date) {
        return date != null ? Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime() : null;
    }

    /**
     * Attaches 00:00 to the date without involving any zone.
     */
    public static LocalDateTime asLocalDateTime(LocalDate data) {
        return data != null ? data.atStartOfDay() : null;
    }

    /**
     * Day and month are zero-padded (dd/MM/yyyy); null becomes the placeholder text Sem dados
     * rather than an exception.
     */
    public static String asString(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    /**
     * Accepts only dd-MM-yyyy with two-digit day and month, and returns midnight of that day.
     */
    public static LocalDateTime strToLDT(String dataStr) {
        // The blank test uses the trimmed text, but the untrimmed text is what gets parsed, so
        // leading or trailing spaces make LocalDate.parse throw DateTimeParseException.
        if (dataStr != null && !dataStr.trim().isEmpty()) {
            // Defina o formato esperado
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            // Converta a string para LocalDate usando o formatter
            LocalDate data = LocalDate.parse(dataStr, formatter);
            // Agora, como a função promete retornar um LocalDateTime, presumimos que você quer a data com a hora no início do dia (00:00:00)
            return data.atStartOfDay();
        } else {
            // Null or blank input yields null; malformed input is not caught, and the parse
            // exception reaches the caller.
            return null;
        }
    }

    /**
     * Follows the same rules as strToLDT but returns the bare date.
     */
    public static LocalDate strToLD(String dataStr) {
        if (dataStr != null && !dataStr.trim().isEmpty()) {
            // Define o formato esperado
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            // Converte a string para LocalDate usando o formatter
            return LocalDate.parse(dataStr, formatter);
        } else {
            return null;
        }
    }

    /**
     * Tries a space-separated local timestamp first and, on any exception, an offset timestamp. If
     * both fail, the second parse exception propagates, and null input also ends in an exception
     * from the second attempt.
     */
    public static LocalDateTime asLocalDateTime(String data) {
        // Use um formatter explícito com o padrão esperado da data
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

            // Converte a data formatada para LocalDateTime
            return LocalDateTime.parse(data, formatter);
        } catch (Exception e) {
            // XXX accepts either Z or an offset such as -03:00. The offset is discarded below, so
            // the result keeps the text's wall-clock time rather than converting it to another
            // zone.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

            // Converte a string formatada para OffsetDateTime
            OffsetDateTime offsetDateTime = OffsetDateTime.parse(data, formatter);

            // Converte OffsetDateTime para LocalDateTime
            LocalDateTime localDateTime = offsetDateTime.toLocalDateTime();
            return localDateTime != null ? localDateTime : null;
        }
    }

    /**
     * Combines the given date with the current time of day as seen in zoneId: the clock is read
     * now, moved into that zone, and only its date fields are replaced. Two calls with the same
     * arguments therefore return different times.
     */
    public static LocalDateTime asLocalDateTime(LocalDate localDate, ZoneId zoneId) {
        if (localDate == null) {
            return null;
        }

        // Obtém o Instant atual
        Instant instant = Instant.now();

        // Converte o Instant para ZonedDateTime na zona de tempo fornecida
        ZonedDateTime zonedDateTime = instant.atZone(zoneId);

        // Extrai o LocalDateTime do ZonedDateTime
        LocalDateTime localDateTime = zonedDateTime.toLocalDateTime();

        // Substitui a data pelo LocalDate fornecido
        return localDateTime.with(localDate);
    }

    /**
     * Parses an offset timestamp; null yields the current local time instead of an error, and
     * malformed text throws.
     */
    public static LocalDateTime asLocalDateTimeNFe(String data) {
        if (data == null) {
            return LocalDateTime.now(); // Retorne a data atual se a string for null
        }

        // Unlike XXX, the lowercase xxx letters require a numeric offset such as +00:00 and reject
        // Z.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

        // Converta a string em um OffsetDateTime
        OffsetDateTime offsetDateTime = OffsetDateTime.parse(data, formatter);

        // Converta OffsetDateTime em LocalDateTime
        return offsetDateTime.toLocalDateTime();
    }

    /**
     * Catches every exception, so both null and malformed text produce null.
     */
    public static LocalDate asLocalDateString(String data) {
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // Converte a data formatada para LocalDate
            return LocalDate.parse(data, formatter);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only DateTimeParseException is caught, so malformed text yields null while null input still
     * throws NullPointerException.
     */
    public static LocalDate asLocalDate(String data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        try {
            return LocalDate.parse(data, formatter);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Packs the date as eight digits, ddMMyyyy, with no separators; null gives Sem dados.
     */
    public static String asStringBancoDIAMESANO(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyyyy");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    /**
     * Same ISO yyyy-MM-dd output as asStringIngles and dataSql(LocalDate), except that null gives
     * Sem dados instead of throwing.
     */
    public static String asStringNFe(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    /**
     * Same dd/MM/yyyy output and null rule as asString(LocalDate).
     */
    public static String asStringBoleto(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    public static String asStringIngles(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    /**
     * A LocalDate carries no time, so it is taken at start of day and every non-null date formats
     * as 00:00:00.
     */
    public static String asStringHora(LocalDate data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        return data != null ? data.atStartOfDay().format(formatter) : "Sem dados";
    }

    public static String asStringHora(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    /**
     * Same dd/MM/yyyy HH:mm:ss output as asString(LocalDateTime) and asStringMP.
     */
    public static String asStringDataHora(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    public static String asString(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    public static String asStringMP(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    /**
     * Drops the time and prints dd/MM/yyyy, matching asStringDataSemHora.
     */
    public static String asStringSodata(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    public static String asStringDataSemHora(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    /**
     * Compares against today's date on the system clock. The comparison is strict, so a due date
     * of today is not overdue, and null also counts as not overdue.
     */
    public static boolean compararDataAtual(LocalDate vencimento) {
        // Retorna true se a data de vencimento for anterior à data atual
        if (vencimento == null) return false;
        return vencimento.isBefore(LocalDate.now());
    }

    /**
     * Uses strict ISO yyyy-MM-dd; any failure, including null input, gives null.
     */
    public static LocalDate dataAsaas(String data) {
        try {
            return LocalDate.parse(data, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses with a caller-supplied pattern. An invalid pattern makes ofPattern throw
     * IllegalArgumentException, which is caught along with parse errors, so every failure returns
     * null. The pattern must resolve to a full date, because LocalDate.parse needs year, month and
     * day.
     */
    public static LocalDate padrao(String data, String padrao) {
        try {
            return LocalDate.parse(data, DateTimeFormatter.ofPattern(padrao));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Produces fourteen digits, ddMMyyyyHHmmss, with no separators; null gives Sem dados.
     */
    public static String asFile4CheckApp(LocalDateTime data) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyyyyHHmmss");
        return data != null ? data.format(formatter) : "Sem dados";
    }

    /**
     * The input must include a full dd/MM/yyyy HH:mm:ss time. The formatter validates the time
     * fields but drops them from the result, and text holding only a date fails and returns null.
     */
    public static LocalDate toLocalDate(String dataPtBr) {
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
            // Converte a data formatada para LocalDate
            return LocalDate.parse(dataPtBr, formatter);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects ISO-8601 with an offset, with fractional seconds allowed. The calendar date is taken
     * as written in the text, not shifted to the system zone, and any failure returns null.
     */
    public static LocalDate toLocalDateSicredi(String dataPtBr) {
        try {
            OffsetDateTime offsetDateTime = OffsetDateTime.parse(dataPtBr, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            return offsetDateTime.toLocalDate();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses exactly as asLocalDate(String) does but catches every exception, so null input also
     * returns null.
     */
    public static LocalDate toEFD(String data) {
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            return LocalDate.parse(data, formatter);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reformats an ISO local timestamp into dd/MM/yyyy HH:mm:ss; null or blank text gives an empty
     * string.
     */
    public static String asImendes(String dthr) {
        if (!StringUtils.isNotBlank(dthr)) {
            return "";
        }
        // Keeps the first 19 characters, exactly the length of yyyy-MM-ddTHH:mm:ss, so any
        // fractional seconds or offset after them are dropped before parsing. Shorter or malformed
        // text throws DateTimeParseException to the caller.
        if (dthr.length() > 19) {
            dthr = dthr.substring(0, 19);
        }
        DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        LocalDateTime dateTime = LocalDateTime.parse(dthr, inputFormatter);
        DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        return dateTime.format(outputFormatter);
    }

    /**
     * Formats with any pattern the caller gives. Unlike the asString methods, null returns null,
     * and a bad pattern throws IllegalArgumentException.
     */
    public static String asLocalDateTime(LocalDateTime date, String format) {
        if (date == null) {
            return null;
        }

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
        return date.format(formatter);
    }

    /**
     * Produces fourteen digits, yyyyMMddHHmmss, and inherits the null-returns-null rule from the
     * overload it calls.
     */
    public static String asTEFCupom(LocalDateTime dataTransacaoTEF) {
        return asLocalDateTime(dataTransacaoTEF, "yyyyMMddHHmmss");
    }

    /**
     * Keeps the wall-clock time in the calendar's own zone rather than converting it to the system
     * zone; a null argument throws NullPointerException.
     */
    public static LocalDateTime asLocalDateTimeXMLNFe(XMLGregorianCalendar xmlGregorianCalendar) {
        // Converte XMLGregorianCalendar para GregorianCalendar
        GregorianCalendar gregorianCalendar = xmlGregorianCalendar.toGregorianCalendar();
        // Converte GregorianCalendar para ZonedDateTime
        ZonedDateTime zonedDateTime = gregorianCalendar.toZonedDateTime();
        // Converte ZonedDateTime para LocalDateTime
        return zonedDateTime.toLocalDateTime();
    }

    /**
     * Returns midnight on day 1 of the current month in the system default zone.
     */
    public static Date getPrimeiroDiaDoMes() {
        LocalDate hoje = LocalDate.now();
        LocalDate primeiroDiaDoMes = hoje.withDayOfMonth(1);
        return asDate(primeiroDiaDoMes);
    }

    public static Date getUltimoDiaDoMes() {

        LocalDate hoje = LocalDate.now();
        // lengthOfMonth accounts for month length and leap years, so February gives day 28 or 29.
        // The Date returned is midnight at the start of that day, not its end.
        LocalDate ultimoDiaDoMes = hoje.withDayOfMonth(hoje.lengthOfMonth());
        return asDate(ultimoDiaDoMes);
    }

    /**
     * Built once and reused; DateTimeFormatter is immutable, so it can be shared across threads
     * without locking.
     */
    private static final DateTimeFormatter FORMATADOR_PADRAO = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Parses like dataAsaas, but failures go to standard error rather than the logger. Only
     * DateTimeParseException is caught, so null input still throws.
     */
    public static LocalDate converterStringParaData(String dataStr) {
        try {
            return LocalDate.parse(dataStr, FORMATADOR_PADRAO);
        } catch (DateTimeParseException e) {
            System.err.println("Erro ao converter data: " + dataStr + " - " + e.getMessage());
            return null;
        }
    }


}
