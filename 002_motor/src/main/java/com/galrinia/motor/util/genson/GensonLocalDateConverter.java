/*
 * Converts LocalDate to and from plain year-month-day text, with no time or zone.
 */
package com.galrinia.motor.util.genson;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class GensonLocalDateConverter implements Converter<LocalDate> {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Override
    public void serialize(LocalDate object, ObjectWriter writer, Context ctx) {
        // FORMATTER is immutable, so no synchronization is needed.
        String formattedDate = object.format(FORMATTER);
        writer.writeString(formattedDate);
    }

    @Override
    public LocalDate deserialize(ObjectReader reader, Context ctx) {
        String dateString = reader.valueAsString();
        // A string of any other shape throws DateTimeParseException, which, unlike in the Date
        // converters, is not wrapped in JsonBindingException.
        return LocalDate.parse(dateString, FORMATTER);
    }
}
