/*
 * Feign decoder for Scanntech responses that hands JSON body parsing to a GsonDecoder built over a
 * shared Gson with java.time adapters. It then echoes the decoded object to the debug log and,
 * when enabled, to the main view. parseDataHora is the lenient date-time reader used by that Gson
 * instance, and direct callers can also use it.
 */
package com.galrinia.motor.integracao.scanntech.decoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.galrinia.motor.view.ViewPrincipal;

import feign.FeignException;
import feign.Response;
import feign.codec.DecodeException;
import feign.codec.Decoder;
import feign.gson.GsonDecoder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanntechDecoder implements Decoder {
    private static final Logger log = LoggerFactory.getLogger(ScanntechDecoder.class);
    /**
     * Dates are read and written strictly as four-digit year, month and day separated by hyphens.
     */
    private static final DateTimeFormatter FORMATO_DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Accepts the date, an optional T and/or space, then hours and minutes. After that come
     * optional seconds, an optional fraction of 0 to 9 digits introduced by a decimal point, and
     * an optional offset such as +0300 or Z. The offset is parsed but not applied when building
     * the LocalDateTime.
     */
    private static final DateTimeFormatter FORMATO_DATA_HORA_FLEXIVEL = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd")
            .optionalStart().appendLiteral('T').optionalEnd()
            .optionalStart().appendLiteral(' ').optionalEnd()
            .appendPattern("HH:mm")
            .optionalStart().appendPattern(":ss").optionalEnd()
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .optionalStart().appendPattern("XX").optionalEnd()
            .toFormatter();

    /**
     * Built once and reused, so the adapters apply to every decoded response; setDateFormat
     * affects only java.util.Date fields, since LocalDate and LocalDateTime have their own
     * adapters.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(
                    LocalDate.class,
                    (JsonSerializer<LocalDate>) (data, tipo, ctx) ->
                            new JsonPrimitive(FORMATO_DATA.format(data)))
            .registerTypeAdapter(
                    LocalDate.class, (JsonDeserializer<LocalDate>) (json, tipo, ctx) -> LocalDate.parse(json.getAsString(), FORMATO_DATA))
            .registerTypeAdapter(
                    LocalDateTime.class,
                    (JsonSerializer<LocalDateTime>) (data, tipo, ctx)
                            -> new JsonPrimitive(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSZ").format(data))
            )
            .registerTypeAdapter(
                    LocalDateTime.class, (JsonDeserializer<LocalDateTime>) (json, tipo, ctx) -> parseDataHora(json.getAsString()))
            .setDateFormat("yyyy-MM-dd")
            .create();

    private static final GsonDecoder DECODER = new GsonDecoder(GSON);

    /**
     * Converte a data/hora em string no formato ISO informado pela Scanntech para LocalDateTime.
     * Aceita com/sem segundos, com/sem segundos fracionários, com/sem indicador de fuso horário, com
     * espaço ou T separando data e hora.
     *
     * @param valor data/hora como vem no JSON da Scanntech
     * @return LocalDateTime correspondente
     */
    public static LocalDateTime parseDataHora(String valor) {
        // A value of exactly 16 characters (date, separator and HH:mm) gets ":00" appended so it
        // carries seconds; null or blank values skip this step and fail in parse.
        if (StringUtils.isNotBlank(valor) && valor.length() == 16) {
            valor = valor.concat(":00");
        }
        try {
            return LocalDateTime.parse(valor, FORMATO_DATA_HORA_FLEXIVEL);
        } catch (Exception e) {
            log.warn("Data/hora em formato inesperado na resposta da Scanntech: '{}'. Usando data atual.", valor);
            return LocalDateTime.now();
        }
    }

    @Override
    public Object decode(Response response, Type type) throws IOException, DecodeException, FeignException {
        Object decodificado = DECODER.decode(response, type);
        log.debug("Resposta decodificada da Scanntech: {}", decodificado);
        // EXIBIR_LOGGER is a static switch read on every call; null results are never shown in the
        // view.
        if (ViewPrincipal.EXIBIR_LOGGER && decodificado != null) {
            ViewPrincipal.getIntance().informarDados("Resposta Scanntech: " + decodificado);
        }
        return decodificado;
    }
}
