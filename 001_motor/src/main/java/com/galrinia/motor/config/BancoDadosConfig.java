/*
 * The shared ConfigApp, the read-only POS database (sourceJdbcTemplate, connected on first use) and
 * the local H2 store for model.local / repository.local with localTransactionManager.
 */
package com.galrinia.motor.config;

import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.ConfigAppService;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The repositories in repository.local run in localTransactionManager, so their writes go into H2
 * and never into a transaction on the POS connection.
 */
@Configuration
@EnableJpaRepositories(basePackages = "com.galrinia.motor.repository.local", transactionManagerRef = "localTransactionManager")
public class BancoDadosConfig {

    /**
     * A single ConfigApp bean is loaded once at startup and injected everywhere; MoedaClipClient
     * reads its URL and token on each call, so setters called on this object take effect without a
     * restart.
     */
    @Bean
    public ConfigApp configApp(ConfigAppService configAppService) {
        return configAppService.carregar();
    }

    /**
     * Primary so JPA and any unqualified DataSource injection get H2, not the POS source. The path
     * follows the working directory, so starting from another folder opens a different store.
     * DB_CLOSE_ON_EXIT=FALSE leaves closing the database to Spring's shutdown instead of H2's JVM
     * hook.
     */
    @Bean
    @Primary
    public DataSource localDataSource() {
        return DataSourceBuilder.create()
                .url("jdbc:h2:file:" + System.getProperty("user.dir") + "/dados/moedaclip;DB_CLOSE_ON_EXIT=FALSE")
                .username("sa").password("").build();
    }

    @Bean
    public PlatformTransactionManager localTransactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    @Bean
    public JdbcTemplate sourceJdbcTemplate(ConfigApp config) {
        // Built from the ConfigApp values when the context starts, so a changed host or credential
        // needs a restart, which is why ViewConfigDB exits after saving.
        DataSource origem = DataSourceBuilder.create().url(config.getJdbcUrl())
                .username(config.getDbUsuario()).password(config.getDbSenha()).build();
        return new JdbcTemplate(origem);
    }
}
