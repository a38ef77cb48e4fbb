/*
 * Keeps one application configuration row in the local H2 store and converts it to and from the
 * ConfigApp model. Reads go through carregarOuMigrar, which fills the table from the legacy
 * properties file when it is empty and strips the placeholder instance name "zap". Writes either
 * replace every mapped field (salvar) or change only the instance fields (salvarStatusInstancia).
 * Each lookup takes the first row from findAll. The two private mappers fall back to 3, 3 and 10
 * for the lookback days, the send delay and the batch size when those are null.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.local.ConfigAppEntity;
import com.galrinia.motor.repository.local.ConfigAppEntityRepository;
import com.galrinia.motor.service.system.FileConfigService;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Gerencia a configuração do sistema usando o H2 local como store.
 *
 * Migração automática:
 *  - Na primeira execução (H2 vazio), lê o config.properties legado via FileConfigService,
 *    persiste no H2 e retorna o objeto ConfigApp completo.
 *  - Nas execuções seguintes, lê do H2 e converte ConfigAppEntity → ConfigApp.
 */
@Service
public class ConfigAppService {

    private static final Logger log = LoggerFactory.getLogger(ConfigAppService.class);

    /**
     * Set by the constructor at the end of the class; the annotated methods run under the
     * transaction manager named localTransactionManager.
     */
    private final ConfigAppEntityRepository repository;

    // ── Leitura ──────────────────────────────────────────────────────────────

    /**
     * Carrega a ConfigApp.
     * Se H2 estiver vazio, migra automaticamente do config.properties antigo.
     */
    @Transactional("localTransactionManager")
    public ConfigApp carregarOuMigrar() {
        // An empty table is the only trigger for migration; once any row exists, the file is not
        // read again.
        List<ConfigAppEntity> lista = repository.findAll();

        if (lista.isEmpty()) {
            log.info("ConfigApp não encontrada no H2 — migrando do config.properties...");
            try {
                // Reads the legacy file; any exception from reading, mapping or saving falls
                // through to the catch below.
                ConfigApp fromFile = FileConfigService.lerConfigApp();
                // Descarta o nome padrão "zap" — deixa null para forçar "Detectar por Número"
                if ("zap".equalsIgnoreCase(fromFile.getInstanceNameApi())) {
                    fromFile.setInstanceNameApi(null);
                }
                // Status is cleared whatever the file holds, so the migrated row starts with no
                // instance status.
                fromFile.setStatusInstancia(null);
                // toEntity applies the 3/3/10 fallbacks to the entity only. The object returned
                // below is the file object itself, so those three fields may still be null in the
                // caller's copy until the next load reads them back from H2.
                ConfigAppEntity entity = toEntity(fromFile);
                repository.save(entity);
                log.info("Migração para H2 concluída. Instância será detectada via API.");
                return fromFile;
            } catch (Exception e) {
                log.warn("Falha ao migrar config.properties para H2: {}", e.getMessage());
                // Nothing is saved on failure, so the table stays empty and the next call tries
                // the migration again; until then the caller gets a blank ConfigApp.
                return new ConfigApp();
            }
        }

        // Only the first row is used; any further rows are ignored.
        ConfigApp c = toConfigApp(lista.get(0));
        // Descarta nome genérico padrão da config antiga — não é uma instância real
        if ("zap".equalsIgnoreCase(c.getInstanceNameApi())) {
            c.setInstanceNameApi(null);
            c.setStatusInstancia(null);
            // limpa o nome e o status no H2 também
            buscarEntidade().ifPresent(e -> { e.setInstanceNameApi(null); e.setStatusInstancia(null); repository.save(e); });
            log.info("Nome de instância padrão 'zap' descartado — use Detectar por Número.");
        }
        return c;
    }

    // ── Escrita ──────────────────────────────────────────────────────────────

    /** Persiste ou atualiza o registro único de configuração no H2. */
    @Transactional("localTransactionManager")
    public void salvar(ConfigApp config) {
        // Reuses the first existing row, so repeated saves update it instead of adding rows; with
        // an empty table a new entity is created.
        List<ConfigAppEntity> lista = repository.findAll();
        ConfigAppEntity entity = lista.isEmpty() ? new ConfigAppEntity() : lista.get(0);
        // Every mapped field is overwritten, including statusInstancia and ownerJid. A config
        // passed without them therefore clears the values stored by salvarStatusInstancia.
        // Lookback days, delay and batch size fall back to 3, 3 and 10 when null.
        copyFromConfigApp(config, entity);
        repository.save(entity);
    }

    /** Retorna a entidade bruta do H2 (incluindo statusInstancia etc). */
    public Optional<ConfigAppEntity> buscarEntidade() {
        // Runs findAll and keeps the first element; returns empty when the table has no rows.
        return repository.findAll().stream().findFirst();
    }

    /**
     * Salva statusInstancia, instanceNameApi e ownerJid diretamente no H2
     * (registro único). Nome e ownerJid nulos mantêm os valores atuais.
     */
    @Transactional("localTransactionManager")
    public void salvarStatusInstancia(String instanceName, String ownerJid, String status) {
        // With no row yet, a new entity holding only these three fields is saved.
        ConfigAppEntity entity = buscarEntidade().orElse(new ConfigAppEntity());
        if (instanceName != null) entity.setInstanceNameApi(instanceName);
        if (ownerJid     != null) entity.setOwnerJid(ownerJid);
        // Unlike name and ownerJid, status is written every time, so passing null clears the
        // stored status.
        entity.setStatusInstancia(status);
        repository.save(entity);
        // Logs the argument, so a null instanceName shows as null even though the stored name was
        // kept.
        log.info("Status instância salvo no H2: instancia={} status={}", instanceName, status);
    }

    /** Persiste uma ConfigAppEntity já carregada. */
    @Transactional("localTransactionManager")
    public void salvarEntidade(ConfigAppEntity entity) {
        // Saves the given entity as it is, without the fallback defaults the mappers apply.
        repository.save(entity);
    }

    // ── Conversão entidade ↔ modelo ───────────────────────────────────────────

    private ConfigApp toConfigApp(ConfigAppEntity e) {
        // Copies each column the model carries, field by field. A field added to both classes must
        // also be added here and in copyFromConfigApp, or it will not survive a load and save
        // round trip.
        ConfigApp c = new ConfigApp();
        c.setUsuario(e.getUsuario());
        c.setSenha(e.getSenha());
        c.setUrl(e.getUrl());
        c.setUrlApi(e.getUrlApi());
        c.setTokenApi(e.getTokenApi());
        c.setGlobalTokenApi(e.getGlobalTokenApi());
        c.setInstanceNameApi(e.getInstanceNameApi());
        c.setNumeroNotificar(e.getNumeroNotificar());
        // The model's numeroProprietario is stored in the entity column for the automatic
        // collection owner phone; copyFromConfigApp maps it back the same way.
        c.setNumeroProprietario(e.getCobrancaAutomaticaTelefoneProprietario());
        c.setNomeEmpresa(e.getNomeEmpresa());
        c.setNomeFantasia(e.getNomeFantasia());
        // Notificações ativas
        c.setAtivarNotificacaoAberturaDeCaixa(e.getAtivarNotificacaoAberturaDeCaixa());
        c.setAtivarNotificacaoFechamentoDeCaixa(e.getAtivarNotificacaoFechamentoDeCaixa());
        c.setAtivarNotificacaoSuprimento(e.getAtivarNotificacaoSuprimento());
        c.setAtivarNotificacaoSangria(e.getAtivarNotificacaoSangria());
        c.setAtivarNotificacaoOrcamento(e.getAtivarNotificacaoOrcamento());
        c.setAtivarNotificacaoVenda(e.getAtivarNotificacaoVenda());
        c.setAtivarNotificacaoCancelamentoVendaOrcamento(e.getAtivarNotificacaoCancelamentoVendaOrcamento());
        c.setAtivarNotificacaoEstoqueMinimo(e.getAtivarNotificacaoEstoqueMinimo());
        c.setAtivarNotificacaoContaReceberVencendoVencida(e.getAtivarNotificacaoContaReceberVencendoVencida());
        c.setAtivarNotificacaoContaPagarVencendoVencida(e.getAtivarNotificacaoContaPagarVencendoVencida());
        c.setAtivarNotificacaoNFeNFCePendente(e.getAtivarNotificacaoNFeNFCePendente());
        c.setAtivarNotificacaoNFeNFCeInutilizada(e.getAtivarNotificacaoNFeNFCeInutilizada());
        c.setAtivarNotificacaoNFeNFCeCancelada(e.getAtivarNotificacaoNFeNFCeCancelada());
        c.setAtivarNotificacaoOrdemServico(e.getAtivarNotificacaoOrdemServico());
        // Configs de notificação
        c.setConfigEstoqueDiasNotificar(e.getConfigEstoqueDiasNotificar());
        c.setConfigEstoqueMinimoMenorIgual(e.getConfigEstoqueMinimoMenorIgual());
        c.setConfigEstoqueMinimoMaiorIgual(e.getConfigEstoqueMinimoMaiorIgual());
        c.setConfigDiasVencimentoContaReceber(e.getConfigDiasVencimentoContaReceber());
        c.setConfigDiasAposVencimentoContaReceber(e.getConfigDiasAposVencimentoContaReceber());
        c.setConfigDiasVencimentoContaPagar(e.getConfigDiasVencimentoContaPagar());
        c.setConfigDiasAposVencimentoContaPagar(e.getConfigDiasAposVencimentoContaPagar());
        c.setConfigContaRepetirDias(e.getConfigContaRepetirDias());
        c.setDataVerificarDados(e.getDataVerificarDados());
        // Horários / opções avançadas
        c.setHorarioVarredura(e.getHorarioVarredura());
        c.setMinutoVarredura(e.getMinutoVarredura());
        c.setMinutoRegistro(e.getMinutoRegistro());
        c.setAtivarLogPanoramico(e.getAtivarLogPanoramico());
        // A null lookback on the stored row reads as 3 days, so a loaded config never carries null
        // for this field.
        c.setDiasBuscarRegistros(e.getDiasBuscarRegistros() != null ? e.getDiasBuscarRegistros() : 3);
        // null → 3s fixo; valor salvo pelo usuário → respeitado
        c.setDelayEntreEnviosSeg(e.getDelayEntreEnviosSeg() != null ? e.getDelayEntreEnviosSeg() : 3);
        // The same rule applies to batch size: a stored null means 10 records per batch. A stored
        // 0 is kept, because only null is replaced.
        c.setMaxRegistrosPorLote(e.getMaxRegistrosPorLote() != null ? e.getMaxRegistrosPorLote() : 10);
        c.setStatusInstancia(e.getStatusInstancia());
        c.setOwnerJid(e.getOwnerJid());
        c.setTelefoneEmpresa(e.getTelefoneEmpresa());
        c.setAtivarNotifOSClienteCriada(e.getAtivarNotifOSClienteCriada());
        c.setAtivarNotifOSClienteOrcamento(e.getAtivarNotifOSClienteOrcamento());
        c.setAtivarNotifOSClienteAprovada(e.getAtivarNotifOSClienteAprovada());
        c.setAtivarNotifOSClienteConcluida(e.getAtivarNotifOSClienteConcluida());
        c.setAtivarNotifOSClienteCancelada(e.getAtivarNotifOSClienteCancelada());
        return c;
    }

    /**
     * Builds a new, unsaved entity; only the migration path uses it.
     */
    private ConfigAppEntity toEntity(ConfigApp c) {
        ConfigAppEntity e = new ConfigAppEntity();
        copyFromConfigApp(c, e);
        return e;
    }

    /**
     * Mirrors toConfigApp but writes into an existing entity, so salvar can update the current row
     * in place. Nulls are copied over existing values, except for the three fields that have
     * defaults.
     */
    private void copyFromConfigApp(ConfigApp c, ConfigAppEntity e) {
        e.setUsuario(c.getUsuario());
        e.setSenha(c.getSenha());
        e.setUrl(c.getUrl());
        e.setUrlApi(c.getUrlApi());
        e.setTokenApi(c.getTokenApi());
        e.setGlobalTokenApi(c.getGlobalTokenApi());
        e.setInstanceNameApi(c.getInstanceNameApi());
        e.setNumeroNotificar(c.getNumeroNotificar());
        e.setCobrancaAutomaticaTelefoneProprietario(c.getNumeroProprietario());
        e.setNomeEmpresa(c.getNomeEmpresa());
        e.setNomeFantasia(c.getNomeFantasia());
        // Notificações ativas
        e.setAtivarNotificacaoAberturaDeCaixa(c.getAtivarNotificacaoAberturaDeCaixa());
        e.setAtivarNotificacaoFechamentoDeCaixa(c.getAtivarNotificacaoFechamentoDeCaixa());
        e.setAtivarNotificacaoSuprimento(c.getAtivarNotificacaoSuprimento());
        e.setAtivarNotificacaoSangria(c.getAtivarNotificacaoSangria());
        e.setAtivarNotificacaoOrcamento(c.getAtivarNotificacaoOrcamento());
        e.setAtivarNotificacaoVenda(c.getAtivarNotificacaoVenda());
        e.setAtivarNotificacaoCancelamentoVendaOrcamento(c.getAtivarNotificacaoCancelamentoVendaOrcamento());
        e.setAtivarNotificacaoEstoqueMinimo(c.getAtivarNotificacaoEstoqueMinimo());
        e.setAtivarNotificacaoContaReceberVencendoVencida(c.getAtivarNotificacaoContaReceberVencendoVencida());
        e.setAtivarNotificacaoContaPagarVencendoVencida(c.getAtivarNotificacaoContaPagarVencendoVencida());
        e.setAtivarNotificacaoNFeNFCePendente(c.getAtivarNotificacaoNFeNFCePendente());
        e.setAtivarNotificacaoNFeNFCeInutilizada(c.getAtivarNotificacaoNFeNFCeInutilizada());
        e.setAtivarNotificacaoNFeNFCeCancelada(c.getAtivarNotificacaoNFeNFCeCancelada());
        e.setAtivarNotificacaoOrdemServico(c.getAtivarNotificacaoOrdemServico());
        // Configs de notificação
        e.setConfigEstoqueDiasNotificar(c.getConfigEstoqueDiasNotificar());
        e.setConfigEstoqueMinimoMenorIgual(c.getConfigEstoqueMinimoMenorIgual());
        e.setConfigEstoqueMinimoMaiorIgual(c.getConfigEstoqueMinimoMaiorIgual());
        e.setConfigDiasVencimentoContaReceber(c.getConfigDiasVencimentoContaReceber());
        e.setConfigDiasAposVencimentoContaReceber(c.getConfigDiasAposVencimentoContaReceber());
        e.setConfigDiasVencimentoContaPagar(c.getConfigDiasVencimentoContaPagar());
        e.setConfigDiasAposVencimentoContaPagar(c.getConfigDiasAposVencimentoContaPagar());
        e.setConfigContaRepetirDias(c.getConfigContaRepetirDias());
        e.setDataVerificarDados(c.getDataVerificarDados());
        // Horários / opções avançadas
        e.setHorarioVarredura(c.getHorarioVarredura());
        e.setMinutoVarredura(c.getMinutoVarredura());
        e.setMinutoRegistro(c.getMinutoRegistro());
        e.setAtivarLogPanoramico(c.getAtivarLogPanoramico());
        // Example: a config with diasBuscarRegistros null and delayEntreEnviosSeg 7 is stored as 3
        // and 7.
        e.setDiasBuscarRegistros(c.getDiasBuscarRegistros() != null ? c.getDiasBuscarRegistros() : 3);
        e.setDelayEntreEnviosSeg(c.getDelayEntreEnviosSeg() != null ? c.getDelayEntreEnviosSeg() : 3);
        e.setMaxRegistrosPorLote(c.getMaxRegistrosPorLote() != null ? c.getMaxRegistrosPorLote() : 10);
        // Unlike the three fields above, status and ownerJid have no fallback, and a null here
        // erases the stored value.
        e.setStatusInstancia(c.getStatusInstancia());
        e.setOwnerJid(c.getOwnerJid());
        e.setTelefoneEmpresa(c.getTelefoneEmpresa());
        e.setAtivarNotifOSClienteCriada(c.getAtivarNotifOSClienteCriada());
        e.setAtivarNotifOSClienteOrcamento(c.getAtivarNotifOSClienteOrcamento());
        e.setAtivarNotifOSClienteAprovada(c.getAtivarNotifOSClienteAprovada());
        e.setAtivarNotifOSClienteConcluida(c.getAtivarNotifOSClienteConcluida());
        e.setAtivarNotifOSClienteCancelada(c.getAtivarNotifOSClienteCancelada());
    }
    /**
     * Constructor injection of the local H2 repository that every method uses.
     */
    public ConfigAppService(final ConfigAppEntityRepository repository) {
        this.repository = repository;
    }
}
