/*
 * Holds the application settings with their defaults: source system, PostgreSQL connection parts,
 * API endpoint and token, company names, search window, scan interval, batch size and the
 * automatic-send switch.
 */
package com.galrinia.motor.model;

import lombok.Data;

@Data
public class ConfigApp {
    private String sistemaOrigem = "PRATICO";   // PRATICO ou EGESTOR
    private String dbHost = "localhost";
    private String dbPorta = "5432";
    private String dbNome = "galrinia";
    private String dbUsuario;
    private String dbSenha;
    private String apiUrl = "https://www.moedaclip.com.br/api";
    private String apiToken;
    private String nomeEmpresa;
    private String nomeFantasia;
    private Integer diasBuscarRegistros = 3;
    private Integer intervaloVarreduraMin = 5;
    private Integer maxVendasPorLote = 100;
    private String ativarEnvioAutomatico = "sim";

    public String getJdbcUrl() {
        // Joins host, port and database name into a PostgreSQL JDBC URL; any null part appears as
        // the text "null".
        return "jdbc:postgresql://" + dbHost + ":" + dbPorta + "/" + dbNome;
    }

    public boolean isEgestor() {
        return "EGESTOR".equalsIgnoreCase(sistemaOrigem);
    }
}
