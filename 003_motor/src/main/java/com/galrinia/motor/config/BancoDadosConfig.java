/*
 * The two JPA stores: the POS PostgreSQL database (egestorDataSource, from config.properties with
 * the credentials decrypted) for model.* and repository.* with the default transactionManager, and
 * the local H2 file database for model.local and repository.local with localTransactionManager.
 */
package com.galrinia.motor.config;

import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.system.FileConfigService;
import com.galrinia.motor.util.Encryption;

import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Primary;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
public class BancoDadosConfig {

    @Bean
    @Primary
    public DataSource egestorDataSource() throws Exception {
        ConfigApp config = FileConfigService.lerDadosConfigDb();
        return DataSourceBuilder.create()
                .url("jdbc:postgresql://" + config.getUrl())
                .username(Encryption.decrypt(config.getUsuario()))
                .password(Encryption.decrypt(config.getSenha()))
                .build();
    }

    @Bean
    @Primary
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(EntityManagerFactoryBuilder builder,
                                                                       @Qualifier("egestorDataSource") DataSource dataSource) {
        // Builds persistence unit pdv on egestorDataSource, scanning entity classes from the
        // com.galrinia.motor.model package.
        return builder.dataSource(dataSource).packages("com.galrinia.motor.model").persistenceUnit("pdv").build();
    }

    @Bean
    @Primary
    public PlatformTransactionManager transactionManager(@Qualifier("entityManagerFactory") EntityManagerFactory emf) {
        // The bean name transactionManager is the one @Transactional uses when no manager is
        // named, so work on H2 must name localTransactionManager.
        return new JpaTransactionManager(emf);
    }

    @Bean
    public DataSource localDataSource() {
        // The file lives under dados/mensageria in the process working directory, so its location
        // follows where the app is launched. DB_CLOSE_ON_EXIT=FALSE stops H2 from closing it in
        // its own shutdown hook.
        return DataSourceBuilder.create()
                .url("jdbc:h2:file:" + System.getProperty("user.dir") + "/dados/mensageria;DB_CLOSE_ON_EXIT=FALSE")
                .username("sa").password("").build();
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean localEntityManagerFactory(EntityManagerFactoryBuilder builder) {
        // Inside a @Configuration class, calling localDataSource() returns the container's
        // singleton rather than a new pool. The hbm2ddl setting update creates or alters H2 tables
        // to match the local entities at start.
        return builder.dataSource(localDataSource()).packages("com.galrinia.motor.model.local").persistenceUnit("local")
                .properties(Map.of("hibernate.hbm2ddl.auto", "update")).build();
    }

    @Bean
    public PlatformTransactionManager localTransactionManager(@Qualifier("localEntityManagerFactory") EntityManagerFactory emf) {
        return new JpaTransactionManager(emf);
    }

    /**
     * Binds repositories to the default entityManagerFactory and transactionManager; the regex
     * exclusion keeps repository.local, which sits under the same base package, from being bound
     * to PostgreSQL as well.
     */
    @Configuration
    @EnableJpaRepositories(basePackages = "com.galrinia.motor.repository",
            excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.galrinia\\.motor\\.repository\\.local\\..*"))
    static class RepositoriosPdv {
    }

    /**
     * Binds repository.local to the H2 unit and its manager by bean name.
     */
    @Configuration
    @EnableJpaRepositories(basePackages = "com.galrinia.motor.repository.local",
            entityManagerFactoryRef = "localEntityManagerFactory", transactionManagerRef = "localTransactionManager")
    static class RepositoriosLocais {
    }
}
