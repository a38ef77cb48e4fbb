/*
 * Base for the Spring Boot tests of the Scanntech module. On class initialization it prepares the
 * working directory: a data file with the reenvio dates moved to three days ago, the
 * ScanntechStandIn server started on a free port, an emptied "dados" directory, and a
 * config.properties file pointing at that server. Before each test, the PDV tables and the
 * movements and closings recorded by the server are cleared. The venda helper then inserts
 * one-item sales with an optional payment, and scheduled tasks are kept from starting.
 */
package com.galrinia.motor;

import com.galrinia.motor.util.Encryption;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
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

import standin.ScanntechStandIn;

/**
 * Contexto do 002 como o programa o monta: config.properties no diretório de trabalho, banco do PDV no
 * PostgreSQL (stubs/pos-schema.sql) e o stand-in da Scanntech numa porta livre. As tarefas agendadas
 * não disparam sozinhas: cada teste as chama.
 */
@Import(ContextoScanntechTeste.SemAgendamento.class)
@SpringBootTest(properties = {"spring.sql.init.mode=always",
        "spring.sql.init.schema-locations=file:${raiz.projeto}/stubs/pos-schema.sql",
        "spring.sql.init.separator=;"})
public abstract class ContextoScanntechTeste {

    // Comes from the raiz.projeto system property; without it, Path.of receives null and class
    // initialization fails.
    public static final Path RAIZ = Path.of(System.getProperty("raiz.projeto"));
    /** Dados do stand-in: os de stubs/, com as solicitações de reenvio para três dias atrás. */
    protected static final Path DADOS = Path.of("scanntech-dados.json");
    // Computed once, so every test in a run uses the same requested day even across midnight.
    protected static final LocalDate DIA_SOLICITADO = LocalDate.now().minusDays(3);
    // Shared by every subclass. Its user and password must equal scanntecth.usuario and
    // scanntecth.senha written below.
    protected static final ScanntechStandIn SCANNTECH = new ScanntechStandIn("integrador", "segredo", DADOS);

    static {
        try {
            // Copies the stub data file and rewrites the fixed request date in it to
            // DIA_SOLICITADO, so reenvio requests always fall three days before the run.
            Files.writeString(DADOS, Files.readString(RAIZ.resolve("stubs/scanntech-dados.json"))
                    .replace("2026-12-10", DIA_SOLICITADO.toString()));
            // Port 0 lets the server take any free port. porta() is read afterwards to build
            // scanntecth.url_1.
            SCANNTECH.iniciar(0);
            FileSystemUtils.deleteRecursively(new File("dados"));
            try (FileWriter w = new FileWriter("config.properties")) {
                // The database user and password are written through Encryption.encrypt because
                // the program decrypts them when reading the file. url_2 and url_3 are left empty
                // so only the local server is called.
                w.write("database.url=localhost:5432/motor_teste\n"
                        + "database.username=" + Encryption.encrypt("motor") + "\n"
                        + "database.password=" + Encryption.encrypt("motor") + "\n"
                        + "scanntecth.ativo=sim\nscanntecth.log=nao\n"
                        + "scanntecth.usuario=integrador\nscanntecth.senha=segredo\n"
                        + "scanntecth.url_1=http://localhost:" + SCANNTECH.porta() + "\n"
                        + "scanntecth.url_2=\nscanntecth.url_3=\n"
                        + "scanntecth.empresa=74784\nscanntecth.local=1\n"
                        + "scanntecth.intervalominutos=20\nscanntecth.horaconsultareenvio=3\n"
                        + "scanntecth.minutoconsultareenvio=33\nscanntecth.minutosenvioticket=20\n"
                        + "scanntecth.horaenviofechamento=12\nscanntecth.datainicio=2026-01-01\n");
            }
        } catch (Exception e) {
            // Any failure here aborts class initialization, so every test in the subclasses fails
            // instead of running on a partial setup.
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected JdbcTemplate pdv;

    @BeforeEach
    void limparPdv() {
        // One TRUNCATE covering both parent and child tables empties them together, so foreign
        // keys between the listed tables do not block it.
        pdv.execute("TRUNCATE venda_pagamento, venda_produto, venda, caixa, produto, tipo_pagamento, empresa, "
                + "scanntech_promocao_tipo_pagamento_bin, scanntech_promocao_tipo_pagamento, scanntech_promocao, scanntech_reenvio");
        // The server keeps received movements and closings across tests. They are cleared so each
        // test sees only its own sends.
        SCANNTECH.getMovimentos().clear();
        SCANNTECH.getFechamentos().clear();
    }

    /** Caixa fechado com uma venda de um item e um pagamento (código Scanntech do pagamento pode ser nulo). */
    protected void venda(long id, int numeroCaixa, String dataHora, String estado, String valor, Long codigoPagamento) {
        // Each sale gets its own cash register row with the same id, opened and closed at the sale
        // time. ON CONFLICT DO NOTHING lets a repeated id pass without error, while the register
        // number can be shared by several sales.
        pdv.update("INSERT INTO caixa (id, numero, dt_abertura, dt_fechamento, status) VALUES (?, ?, CAST(? AS timestamp), CAST(? AS timestamp), false) ON CONFLICT DO NOTHING",
                id, numeroCaixa, dataHora, dataHora);
        // Every sale is flagged for Scanntech promotions and linked to the register with its own
        // id.
        pdv.update("INSERT INTO venda (id, idcaixa, dt_venda, estado_venda, valor_liquido, scanntech_promocao) VALUES (?, ?, CAST(? AS timestamp), ?, CAST(? AS numeric), true)",
                id, id, dataHora, estado, valor);
        // A single item with quantity 1 and a fixed barcode. Its unit price and total are both the
        // sale value.
        pdv.update("INSERT INTO venda_produto (idvenda, idproduto, codigo, descricao, quantidade, preco_unidade, valor_total_processado) VALUES (?, 1, '7891000315507', 'PRODUTO', 1, CAST(? AS numeric), CAST(? AS numeric))",
                id, valor, valor);
        // With a null code the sale has no payment row. The audit test relies on this to get a
        // rejected sale.
        if (codigoPagamento != null) {
            pdv.update("INSERT INTO venda_pagamento (idvenda, idtipo_pagamento, scanntech_idpagamento, valor) VALUES (?, 1, ?, CAST(? AS numeric))",
                    id, codigoPagamento, valor);
        }
    }

    /** As tarefas agendadas não disparam durante os testes. */
    @TestConfiguration(proxyBeanMethods = false)
    static class SemAgendamento {
        @Bean
        ThreadPoolTaskScheduler taskScheduler() {
            // Only the Trigger-based schedule is replaced. It registers nothing and returns null,
            // so scheduling by trigger never runs the task, and each test calls the task itself.
            return new ThreadPoolTaskScheduler() {
                @Override
                public ScheduledFuture<?> schedule(Runnable task, Trigger trigger) {
                    return null;
                }
            };
        }
    }
}
