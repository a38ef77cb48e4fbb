package com.galrinia.motor.config.db;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

@Component
@PropertySource("file:${user.dir}/config.properties")
public class ConfigMotor implements CommandLineRunner {

	private static final Logger log = LoggerFactory.getLogger(ConfigMotor.class);
	
    public void run(String... args) {
        try {
        	log.info("Iniciando configurações do app");
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Erro nas configurações do app "+e.getMessage(),e);
        }
    }
}
