/*
 * Exposes one ConfigApp bean, obtained from ConfigAppService.carregarOuMigrar at context start and
 * injected wherever ConfigApp is needed.
 */
package com.galrinia.motor.config;

import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.ConfigAppService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConfigAppProvider {

    @Bean
    public ConfigApp configApp(ConfigAppService configAppService) {
        return configAppService.carregarOuMigrar();
    }
}
