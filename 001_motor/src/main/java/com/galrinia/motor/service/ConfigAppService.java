package com.galrinia.motor.service;

import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.local.ConfigAppEntity;
import com.galrinia.motor.repository.local.ConfigAppEntityRepository;
import com.galrinia.motor.service.system.FileConfigService;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Gerencia a configuração da aplicação persistida no banco de dados local (H2).
 *
 * Regras:
 * - A senha do banco de origem (dbSenha) nunca é persistida aqui.
 * - apiUrl, apiToken e dadosEmpresa são lidos do H2.
 */
@Service
@RequiredArgsConstructor
public class ConfigAppService {

    private static final Logger log = LoggerFactory.getLogger(ConfigAppService.class);

    private final ConfigAppEntityRepository repository;

    /**
     * Carrega a config mesclada: credenciais físicas do properties +
     * API URL/Token e dados da empresa do H2.
     * Se Token estiver vazio no H2, lê do config.properties (seed de instalação existente).
     * Cria o registro no H2 na primeira execução.
     * Transactional: o método pode escrever no H2 (criação do registro padrão / migração do seed).
     */
    @Transactional("localTransactionManager")
    public ConfigApp carregar() {
        // Começa com as credenciais físicas do properties
        ConfigApp config = FileConfigService.lerDadosConfigDb();

        // Carrega (ou cria) o registro no H2
        List<ConfigAppEntity> lista = repository.findAll();
        ConfigAppEntity e;
        if (lista.isEmpty()) {
            log.info("Primeira execucao: criando configuracao padrao no H2 local.");
            e = new ConfigAppEntity();
            copyToEntity(config, e);
            repository.save(e);
        } else {
            e = lista.get(0);
        }

        // Mescla os dados do H2 na config final
        config.setApiUrl(e.getApiUrl() != null && !e.getApiUrl().trim().isEmpty()
            ? e.getApiUrl() : config.getApiUrl());
        config.setApiToken(e.getApiToken());

        // Migracao de seed: se o H2 nao tem token, usa o do config.properties; a janela
        // de dias semeada no properties sempre prevalece. Havendo seed, grava no H2 e
        // limpa o seed do arquivo.
        boolean seedAplicado = false;
        if (config.getApiToken() == null || config.getApiToken().trim().isEmpty()) {
            String seed = FileConfigService.lerTokenApiSeed();
            if (seed != null) {
                log.info("Token da API encontrado no config.properties \u2014 migrando para o H2 local.");
                config.setApiToken(seed);
                e.setApiToken(seed);
                seedAplicado = true;
            }
        }
        Integer diasSeed = FileConfigService.lerDiasBuscarSeed();
        if (diasSeed != null && diasSeed > 0) {
            log.info("Janela de dias semeada no config.properties: {} dia(s).", diasSeed);
            config.setDiasBuscarRegistros(diasSeed);
            e.setDiasBuscarRegistros(diasSeed);
            seedAplicado = true;
        }
        if (seedAplicado) {
            repository.save(e);
            FileConfigService.limparTokenApiSeed();
        }

        // Dados da empresa do H2
        config.setNomeEmpresa(e.getNomeEmpresa());
        config.setNomeFantasia(e.getNomeFantasia());
        config.setDiasBuscarRegistros(e.getDiasBuscarRegistros() != null ? e.getDiasBuscarRegistros() : 3);
        config.setIntervaloVarreduraMin(e.getIntervaloVarreduraMin() != null ? e.getIntervaloVarreduraMin() : 5);
        config.setMaxVendasPorLote(e.getMaxVendasPorLote() != null ? e.getMaxVendasPorLote() : 100);
        config.setAtivarEnvioAutomatico(e.getAtivarEnvioAutomatico() != null ? e.getAtivarEnvioAutomatico() : "sim");

        return config;
    }

    /**
     * Persiste a config no H2 (exceto a senha do banco de origem).
     */
    @Transactional("localTransactionManager")
    public void salvar(ConfigApp config) {
        List<ConfigAppEntity> lista = repository.findAll();
        ConfigAppEntity entity = lista.isEmpty() ? new ConfigAppEntity() : lista.get(0);
        copyToEntity(config, entity);
        repository.save(entity);
    }

    /**
     * Retorna a entidade bruta do H2 (sem mescla com properties).
     */
    public Optional<ConfigAppEntity> buscarEntidade() {
        List<ConfigAppEntity> lista = repository.findAll();
        return lista.stream().findFirst();
    }

    // ---------- helpers ----------

    private void copyToEntity(ConfigApp c, ConfigAppEntity e) {
        e.setSistemaOrigem(c.getSistemaOrigem());
        e.setDbHost(c.getDbHost());
        e.setDbPorta(c.getDbPorta());
        e.setDbNome(c.getDbNome());
        e.setDbUsuario(c.getDbUsuario());
        e.setApiUrl(c.getApiUrl());
        e.setApiToken(c.getApiToken());
        e.setNomeEmpresa(c.getNomeEmpresa());
        e.setNomeFantasia(c.getNomeFantasia());
        e.setDiasBuscarRegistros(c.getDiasBuscarRegistros() != null ? c.getDiasBuscarRegistros() : 3);
        e.setIntervaloVarreduraMin(c.getIntervaloVarreduraMin() != null ? c.getIntervaloVarreduraMin() : 5);
        e.setMaxVendasPorLote(c.getMaxVendasPorLote() != null ? c.getMaxVendasPorLote() : 100);
        e.setAtivarEnvioAutomatico(c.getAtivarEnvioAutomatico() != null ? c.getAtivarEnvioAutomatico() : "sim");
        // dbSenha nunca vai para o H2
        e.setDbSenha(null);
    }
}
