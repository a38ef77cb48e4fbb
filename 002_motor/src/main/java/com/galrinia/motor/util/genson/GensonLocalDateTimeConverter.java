/*
 * Converts LocalDateTime to and from JSON text for Genson without any time-zone conversion.
 */
package com.galrinia.motor.util.genson;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class GensonLocalDateTimeConverter implements Converter<LocalDateTime> {

    /**
     * In this pattern, "-" and digits are literal text. Every value is written with the same fixed
     * offset suffix, and parsing accepts only text that ends with it. The local time itself is
     * kept as it is.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss-0300");

    @Override
    public void serialize(final LocalDateTime object, final ObjectWriter writer, final Context ctx) {
        writer.writeString(object.format(FORMATTER));
    }

    @Override
    public LocalDateTime deserialize(final ObjectReader reader, final Context ctx) {
        // Text without seconds or without the suffix fails with DateTimeParseException.
        return LocalDateTime.parse(reader.valueAsString(), FORMATTER);
    }

}
