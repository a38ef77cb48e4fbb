/*
 * Converts Date to and from text like GensonDate2Converter's, but with milliseconds fixed at 000
 * and no zone set, so the clock fields follow the JVM default zone.
 */
package com.galrinia.motor.util.genson;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.JsonBindingException;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GensonDateConverter implements Converter<Date> {

    /**
     * Every character in .000-0300 is literal, so writing drops the milliseconds (12:00:00.250
     * becomes 12:00:00.000-0300) and parsing requires that exact text.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000-0300");

    @Override
    public synchronized void serialize(final Date object, final ObjectWriter writer, final Context ctx) {
        writer.writeString(simpleDateFormat.format(object));
    }

    @Override
    public synchronized Date deserialize(final ObjectReader reader, final Context ctx) {
        Date date = null;
        try {
            date = simpleDateFormat.parse(reader.valueAsString());
        } catch (final ParseException e) {
            throw new JsonBindingException("Data inválida: " + e.getMessage(), e);
        }
        return date;
    }

}
