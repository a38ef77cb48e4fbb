/*
 * Base for the Spring Boot tests. A static block writes config.properties and starts the API
 * object in WHATSAPP. Each test then reaches the PDV database through JdbcTemplate and the shared
 * ConfigApp bean. Before every test, the PDV tables are emptied and WHATSAPP is reset to one
 * connected instance named loja, whose received messages mensagens() reads back. The replacement
 * scheduler swallows Trigger-based tasks, so tests call the services themselves.
 */
package com.galrinia.motor;

import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.util.Encryption;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.util.FileSystemUtils;

import standin.EvolutionStandIn;

/**
 * Contexto do 003 como o programa o monta: config.properties no diretório de trabalho, banco do PDV no
 * PostgreSQL (stubs/pos-schema.sql), H2 local novo e a API REST na porta 1010. As tarefas agendadas
 * não disparam sozinhas: cada teste as chama.
 */
@Import(ContextoMensageriaTeste.SemAgendamento.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "spring.sql.init.mode=always",
        "spring.sql.init.schema-locations=file:${raiz.projeto}/stubs/pos-schema.sql"})
public abstract class ContextoMensageriaTeste {

    protected static final EvolutionStandIn WHATSAPP = new EvolutionStandIn("chave-global");

    static {
        // This runs once, when the class is initialised, and writes the file that the context
        // reads from the working directory; any failure becomes an IllegalStateException.
        try {
            WHATSAPP.iniciar(0);
            // dados is deleted only here, once per JVM, so local data persists between tests and
            // each test must clear what it depends on.
            FileSystemUtils.deleteRecursively(new File("dados"));
            try (FileWriter w = new FileWriter("config.properties")) {
                // User and password are written encrypted, since the application decrypts them on
                // reading; the API URL uses the port that porta() reports after iniciar(0).
                w.write("database.url=localhost:5432/motor_teste\n"
                        + "database.username=" + Encryption.encrypt("motor") + "\n"
                        + "database.password=" + Encryption.encrypt("motor") + "\n"
                        + "notificacao.urlapi=http://localhost:" + WHATSAPP.porta() + "\n"
                        + "notificacao.tokenapi=token-loja\n"
                        + "notificacao.globaltokenapi=chave-global\n"
                        + "notificacao.instancenameapi=loja\n"
                        + "notificacao.numeroproprietario=5511988887777\n"
                        + "notificacao.nomefantasia=MERCADO TESTE\n");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected JdbcTemplate pdv;

    @Autowired
    protected ConfigApp config;

    /** Instância "loja" conectada, sem espera entre envios; cada teste parte sem mensagens. */
    @BeforeEach
    void instanciaConectada() {
        // Re-creating loja drops messages from earlier tests, so mensagens() sees only the current
        // test's sends.
        WHATSAPP.getInstancias().clear();
        WHATSAPP.getInstancias().put("loja", new EvolutionStandIn.Instancia("loja", "token-loja"));
        WHATSAPP.conectar("loja", "5511977776666");
        // Matches the bean to the loja token and instance, marks it connected and removes the wait
        // between sends.
        config.setTokenApi("token-loja");
        config.setInstanceNameApi("loja");
        config.setStatusInstancia("CONECTADA");
        config.setDelayEntreEnviosSeg(0);
    }

    /** Mensagens que a API recebeu, na ordem. */
    protected List<Mensagem> mensagens() {
        return WHATSAPP.getInstancias().values().stream().flatMap(i -> i.mensagens.stream())
                .map(m -> new Mensagem(m.get("number").getAsString(), m.get("text").getAsString()))
                .toList();
    }

    protected record Mensagem(String numero, String texto) {
    }

    @BeforeEach
    void limparPdv() {
        // The same context serves every test class, so fixed ids such as produto 1 would otherwise
        // clash with earlier rows.
        pdv.execute("TRUNCATE venda_pagamento, venda_produto, venda, caixa, produto, produto_estoque, tipo_pagamento, usuario, "
                + "cliente, conta_receber, conta_pagar, sangria, suprimento, nfe, caixa_conta_receber");
    }

    /** As tarefas agendadas não disparam durante os testes. */
    @TestConfiguration(proxyBeanMethods = false)
    static class SemAgendamento {
        @Bean
        ThreadPoolTaskScheduler taskScheduler() {
            return new ThreadPoolTaskScheduler() {
                @Override
                public ScheduledFuture<?> schedule(Runnable task, Trigger trigger) {
                    // The task is never run, so anything scheduled with a Trigger never fires;
                    // other schedule overloads keep their normal behaviour.
                    return null;
                }
            };
        }
    }
}
