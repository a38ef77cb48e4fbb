package com.galrinia.motor.integracao;

import com.galrinia.motor.model.ConfigApp;

import feign.Feign;
import feign.Logger;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

/**
 * Factory para criar instâncias de {@link WSUtil} baseadas na
 * configuração do servidor da Evolution.
 */
public class WSUtilFactory {

    public static WSUtil create(ConfigApp config) {
        return Feign.builder()
                .encoder(new JacksonEncoder())
                .decoder(new JacksonDecoder())
                .logger(new Slf4jLogger(WSUtil.class))
                // BASIC não registra headers, evitando expor o apikey no log
                .logLevel(Logger.Level.BASIC)
                .target(WSUtil.class, config.getUrlApi());
    }
}
