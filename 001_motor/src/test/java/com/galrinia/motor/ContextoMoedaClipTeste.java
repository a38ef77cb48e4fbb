/*
 * Base for Spring Boot tests that need the whole context. The static block runs when the class
 * loads, before SpringBootTest builds the context, so BancoDadosConfig and ConfigAppService find a
 * fresh config.properties, no dados folder and a POS schema already in place. Before each test,
 * limpar points the shared ConfigApp at the API server, truncates the POS tables and empties both
 * local repositories and the server's received lists. venda inserts the rows of one sale.
 */
package com.galrinia.motor;

import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.repository.local.EnvioHistoricoRepository;
import com.galrinia.motor.repository.local.EnvioRegistroRepository;
import com.galrinia.motor.util.Encryption;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ScheduledFuture;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.util.FileSystemUtils;

import standin.MoedaClipStandIn;

/**
 * Contexto do 001 como o programa o monta: config.properties no diretório de trabalho (com os seeds de
 * token e dias), H2 local novo, banco do PDV no PostgreSQL (stubs/pos-schema.sql) e o stand-in do
 * Moeda Clip numa porta livre. O agendador não dispara sozinho: cada teste chama o ciclo.
 */
@Import(ContextoMoedaClipTeste.SemAgendamento.class)
@SpringBootTest
public abstract class ContextoMoedaClipTeste {

    /**
     * One server instance shared by every subclass and test in the JVM; its received sales and
     * fiscal lists are cleared in limpar.
     */
    protected static final MoedaClipStandIn MOEDA_CLIP = new MoedaClipStandIn("mclip_teste", "MERCADO TESTE");
    /** Banco do PDV, pelo mesmo acesso que o programa usa (sourceJdbcTemplate só lê). */
    protected static final JdbcTemplate PDV = new JdbcTemplate(
            new DriverManagerDataSource("jdbc:postgresql://localhost:5432/motor_teste", "motor", "motor"));

    static {
        try {
            // Started with 0; limpar reads the port actually in use back through porta().
            MOEDA_CLIP.iniciar(0);
            // Removing the dados folder gives a new H2 file store at startup, since
            // localDataSource places it under the working directory.
            FileSystemUtils.deleteRecursively(new File("dados"));
            // The script path comes from the raiz.projeto system property, which the build must
            // set; without it Path.of gets null and the static block fails.
            PDV.execute(Files.readString(Path.of(System.getProperty("raiz.projeto"), "stubs/pos-schema.sql")));
            try (FileWriter w = new FileWriter("config.properties")) {
                // Same format FileConfigService reads: database.url as host:port/db, user and
                // password encrypted with Encryption, and the two moedaclip seeds that
                // ConfigAppService moves into H2 on the first start.
                w.write("sistema.origem=PRATICO\n"
                        + "database.url=localhost:5432/motor_teste\n"
                        + "database.username=" + Encryption.encrypt("motor") + "\n"
                        + "database.password=" + Encryption.encrypt("motor") + "\n"
                        + "moedaclip.token=mclip_teste\n"
                        + "moedaclip.diasbuscar=30\n");
            }
        } catch (Exception e) {
            // Any setup failure escapes the static block, so the class fails to load and no test
            // runs on a half-prepared setup.
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected ConfigApp config;
    @Autowired
    protected EnvioRegistroRepository registros;
    @Autowired
    protected EnvioHistoricoRepository historicos;

    @BeforeEach
    void limpar() {
        // Reset before each test because ConfigApp is a single shared bean that a test may change;
        // the client reads the URL on every call, so this takes effect at once.
        config.setApiUrl("http://localhost:" + MOEDA_CLIP.porta() + "/api");
        // One TRUNCATE over all the POS tables clears rows that reference each other in a single
        // statement.
        PDV.execute("TRUNCATE venda_pagamento, venda_produto, venda, caixa, produto, produto_categoria, tipo_pagamento, nfe");
        MOEDA_CLIP.getVendas().clear();
        MOEDA_CLIP.getFiscais().clear();
        // Emptying both local stores keeps earlier sends from marking this test's sales as already
        // sent.
        registros.deleteAll();
        historicos.deleteAll();
    }

    /** Venda de um item (e um pagamento em dinheiro) há {@code diasAtras} dias. */
    protected void venda(long id, String estado, String descricaoItem, int diasAtras) {
        // ON CONFLICT DO NOTHING lets several venda calls in one test reuse payment type 1.
        PDV.update("INSERT INTO tipo_pagamento VALUES (1, 'dinheiro', 9) ON CONFLICT DO NOTHING");
        PDV.update("INSERT INTO venda (id, dt_venda, estado_venda, nome_cliente, valor_total_processado, valor_desconto) "
                + "VALUES (?, now() - make_interval(days => ?), ?, ' Joao ', 20, 1)", id, diasAtras, estado);
        // A null description gives a sale with no items but still one payment.
        if (descricaoItem != null) {
            PDV.update("INSERT INTO venda_produto (idvenda, codigo, descricao, quantidade, preco_unidade, valor_total_processado) "
                    + "VALUES (?, '789', ?, 2, 10.5, 21)", id, descricaoItem);
        }
        PDV.update("INSERT INTO venda_pagamento (idvenda, idtipo_pagamento, valor) VALUES (?, 1, 20)", id);
    }

    /** O agendador não dispara durante os testes. */
    @TestConfiguration(proxyBeanMethods = false)
    static class SemAgendamento {
        @Bean
        ThreadPoolTaskScheduler taskScheduler() {
            // Only the fixed-delay variant is overridden, so tasks scheduled that way never start
            // while other kinds of schedule are left alone; returning null means there is no
            // future for Spring to cancel.
            return new ThreadPoolTaskScheduler() {
                @Override
                public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, java.time.Instant inicio, java.time.Duration atraso) {
                    return null;
                }
            };
        }
    }
}
