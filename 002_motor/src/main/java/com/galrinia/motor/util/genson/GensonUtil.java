/*
 * Wraps a Genson set up like the JAX-RS resolver, except that Date defaults to
 * GensonDate2Converter. The no-argument constructor and getGenson share one static instance built
 * when the class loads. The three-argument constructor builds a new instance, using each converter
 * it is given and the default for each one passed as null.
 */
package com.galrinia.motor.util.genson;

import com.owlike.genson.Converter;
import com.owlike.genson.GenericType;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class GensonUtil<T> {

    /**
     * Shared by every default instance; GensonDate2Converter's synchronized methods keep its
     * single formatter from being used concurrently.
     */
    private static final Genson PADRAO = criar(null, null, null);

    private final Genson genson;

    public GensonUtil() {
        this.genson = PADRAO;
    }

    public GensonUtil(Converter<Date> dateConverter, Converter<LocalDate> localDateConverter, Converter<LocalDateTime> localDateTimeConverter) {
        this.genson = criar(dateConverter, localDateConverter, localDateTimeConverter);
    }

    private static Genson criar(Converter<Date> dateConverter, Converter<LocalDate> localDateConverter, Converter<LocalDateTime> localDateTimeConverter) {
        return new GensonBuilder()
                .setSkipNull(true)
                .useDateAsTimestamp(false)
                .withConverter(Optional.ofNullable(dateConverter).orElseGet(GensonDate2Converter::new), Date.class)
                .withConverter(Optional.ofNullable(localDateConverter).orElseGet(GensonLocalDateConverter::new), LocalDate.class)
                .withConverter(Optional.ofNullable(localDateTimeConverter).orElseGet(GensonLocalDateTimeConverter::new), LocalDateTime.class)
                .create();
    }

    public static Genson getGenson() {
        return PADRAO;
    }

    public String serialize(final Object object) {
        return genson.serialize(object);
    }

    public T deserialize(String json, Class<T> clazz) {
        return genson.deserialize(json, clazz);
    }

    /**
     * Erasure hides T at runtime, so callers pass an anonymous GenericType subclass such as new
     * GenericType<List<X>>(){} to supply the element type.
     */
    public List<T> deserialize(String json, GenericType<List<T>> list) {
        return genson.deserialize(json, list);
    }

}
