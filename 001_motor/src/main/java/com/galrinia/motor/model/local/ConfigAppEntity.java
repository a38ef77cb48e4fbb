/*
 * Maps the config_app table that holds the local settings: the source-database connection, the
 * GalriNia API address and token, the company names and the send options. Lombok @Data generates
 * getters, setters, equals, hashCode and toString, so every column is a plain mutable property.
 */
package com.galrinia.motor.model.local;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * Configurações persistidas no banco local.
 */
@Data
@Entity
@Table(name = "config_app")
public class ConfigAppEntity {

    /**
     * Key assigned by the database identity column on insert; it stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "sistema_origem", length = 20)
    private String sistemaOrigem;

    // ── Conexão com o banco ─────────────────────────────────────────────────
    @Column(name = "db_host", length = 200)
    private String dbHost;

    /**
     * The port is kept as text, so no numeric range check happens here.
     */
    @Column(name = "db_porta", length = 10)
    private String dbPorta;

    @Column(name = "db_nome", length = 100)
    private String dbNome;

    @Column(name = "db_usuario", length = 200)
    private String dbUsuario;

    @Column(name = "db_senha", length = 500)
    private String dbSenha;

    // ── API GalriNia ────────────────────────────────────────────────────────
    @Column(name = "api_url", length = 300)
    private String apiUrl;

    @Column(name = "api_token", length = 300)
    private String apiToken;

    // ── Dados da empresa ────────────────────────────────────────────────────
    @Column(name = "nome_empresa", length = 200)
    private String nomeEmpresa;

    @Column(name = "nome_fantasia", length = 200)
    private String nomeFantasia;

    // ── Opções de envio ─────────────────────────────────────────────────────
    @Column(name = "dias_buscar_registros")
    private Integer diasBuscarRegistros = 3;

    /**
     * The initial values (3 days, 5, 100) apply only to instances built in Java; a loaded row
     * whose column is null sets the field back to null.
     */
    @Column(name = "intervalo_varredura_min")
    private Integer intervaloVarreduraMin = 5;

    @Column(name = "max_vendas_por_lote")
    private Integer maxVendasPorLote = 100;

    @Column(name = "ativar_envio_automatico", length = 10)
    private String ativarEnvioAutomatico;
}
