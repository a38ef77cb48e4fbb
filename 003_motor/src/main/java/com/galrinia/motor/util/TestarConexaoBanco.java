/*
 * Checks that a PostgreSQL connection opens and passes a validity probe, and turns every failure
 * into a false result plus a log line.
 */
package com.galrinia.motor.util;

import java.sql.Connection;
import java.sql.DriverManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestarConexaoBanco {

    private static final Logger log = LoggerFactory.getLogger(TestarConexaoBanco.class);

    private TestarConexaoBanco() {
    }

    /** Testa a conexão com o banco do PDV; a url pode vir como host:porta/banco. */
    public static boolean conexaoValida(String url, String usuario, String senha) {
        String jdbc = url.startsWith("jdbc:") ? url : "jdbc:postgresql://" + url;
        try (Connection conexao = DriverManager.getConnection(jdbc, usuario, senha)) {
            return conexao.isValid(5);
        } catch (Exception e) {
            log.error("Falha ao conectar em {}: {}", jdbc, e.getMessage());
            return false;
        }
    }
}
