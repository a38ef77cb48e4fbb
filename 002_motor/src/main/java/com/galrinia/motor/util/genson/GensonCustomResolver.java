/*
 * Supplies the Genson that JAX-RS uses for JSON bodies; getContext ignores the requested type and
 * builds a new instance on each call.
 */
package com.galrinia.motor.util.genson;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

@Provider
public class GensonCustomResolver implements ContextResolver<Genson> {

    @Override
    public Genson getContext(Class<?> objectType) {
        Genson genson = new GensonBuilder()
                .setSkipNull(true)
                .useDateAsTimestamp(false)
                .withConverter(new GensonDateConverter(), Date.class)
                .withConverter(new GensonLocalDateConverter(), LocalDate.class)
                .withConverter(new GensonLocalDateTimeConverter(), LocalDateTime.class).create();
        return genson;
    }
}
