/*
 * Converts Date to and from text with real milliseconds and a fixed -0300 suffix, reading and
 * writing the clock fields in GMT-03:00.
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
import java.util.TimeZone;

public class GensonDate2Converter implements Converter<Date> {

    /**
     * The -0300 is literal text, not an offset field, so the input must carry exactly -0300 there
     * and no offset is read from it; 15:00:00.250 UTC becomes T12:00:00.250-0300.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS-0300");

    {
        // O -0300 do padrão é fixo: a hora é escrita e lida nesse fuso.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-03:00"));
    }

    /**
     * Synchronized since SimpleDateFormat is not thread-safe.
     */
    @Override
    public synchronized void serialize(Date object, ObjectWriter writer, Context ctx) {
        writer.writeString(simpleDateFormat.format(object));
    }

    @Override
    public synchronized Date deserialize(ObjectReader reader, Context ctx) {
        Date date = null;
        try {
            date = simpleDateFormat.parse(reader.valueAsString());
        } catch (ParseException e) {
            throw new JsonBindingException("Data inválida: " + e.getMessage(), e);
        }
        return date;
    }

}
