/*
 * Builds the application's DataSource from Spring Boot's datasource properties, read together with
 * config.properties in the working directory, after swapping in the username and password returned
 * by Encryption.decrypt. Spring then binds spring.datasource.hikari settings onto the built pool.
 * At startup, run only writes a log line.
 */
package com.galrinia.motor.config.db;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.galrinia.motor.util.Encryption;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

@Component
@PropertySource("file:${user.dir}/config.properties")
public class ConfigMotor implements CommandLineRunner {

	private static final Logger log = LoggerFactory.getLogger(ConfigMotor.class);
	
    /** Base do PDV: spring.datasource.url (database.url) com usuário e senha do config.properties decifrados. */
    @Bean
    @ConfigurationProperties("spring.datasource.hikari")
    public DataSource dataSource(DataSourceProperties properties, @Value("${database.username}") String usuario,
                                 @Value("${database.password}") String senha) throws Exception {
        // The credentials are decrypted before initializeDataSourceBuilder is called, because the
        // builder copies username and password from properties at that point.
        properties.setUsername(Encryption.decrypt(usuario));
        properties.setPassword(Encryption.decrypt(senha));
        return properties.initializeDataSourceBuilder().build();
    }

    /**
     * Called once after the context has started, as a CommandLineRunner.
     */
    public void run(String... args) {
        try {
        	log.info("Iniciando configurações do app");
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Erro nas configurações do app "+e.getMessage(),e);
        }
    }
}
