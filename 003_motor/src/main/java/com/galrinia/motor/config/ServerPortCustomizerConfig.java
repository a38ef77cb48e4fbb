/*
 * Registers a customizer that Spring Boot applies to the embedded web server factory, setting its
 * port to the constant 1010 and logging the value.
 */
package com.galrinia.motor.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.server.ConfigurableWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuração de porta do servidor.
 *
 * <p>Fixa a porta em <b>1010</b>.</p>
 */
@Configuration
public class ServerPortCustomizerConfig {

    private static final Logger log = LoggerFactory.getLogger(ServerPortCustomizerConfig.class);

    /** Porta única usada pelo motor. */
    private static final int PORT = 1010;

    @Bean
    public WebServerFactoryCustomizer<ConfigurableWebServerFactory> webServerFactoryCustomizer() {
        // Runs against the server factory before the server starts, so the port chosen here is the
        // one the server binds.
        return factory -> {
            try {
                factory.setPort(PORT);
                log.info("Porta configurada para: {}", PORT);
            } catch (NumberFormatException ex) {
                log.error("Erro ao converter porta", ex);
                factory.setPort(8081); // fallback
            }
        };
    }
}
