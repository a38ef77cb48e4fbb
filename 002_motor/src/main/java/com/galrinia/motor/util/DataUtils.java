/*
 * Spring service that reads the scanntecth.datainicio property from config.properties in the
 * working directory and parses it as a yyyy-MM-dd start date.
 */
package com.galrinia.motor.util;

import java.time.LocalDate;
import java.time.Month;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Service;

@Service
@PropertySource(value = "file:${user.dir}/config.properties")
public class DataUtils {

    private static final Logger log = LoggerFactory.getLogger(DataUtils.class);

    @Value("${scanntecth.datainicio}")
    private String datainicio;

    public LocalDate data() {
        try {
            log.info("Data de inicio: "+ datainicio);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            return LocalDate.parse(datainicio, formatter);
        } catch (Exception e) {
            log.error("Data de inicio invalida: {}", datainicio, e);
        }
        // A missing or malformed value is logged and replaced by a fixed fallback date instead of
        // failing.
        return LocalDate.of(2190, Month.JANUARY, 1);
    }

}
