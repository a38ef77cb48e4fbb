package com.galrinia.motor.util.genson;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GensonDate2Converter implements Converter<Date> {

    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000-0300");

    @Override
    public void serialize(Date object, ObjectWriter writer, Context ctx) {
        writer.writeString(simpleDateFormat.format(object));
    }

    @Override
    public Date deserialize(ObjectReader reader, Context ctx) {
        Date date = null;
        try {
            date = simpleDateFormat.parse(reader.valueAsString());
        } catch (ParseException e) {
            date = new Date();
        }
        return date;
    }

}
