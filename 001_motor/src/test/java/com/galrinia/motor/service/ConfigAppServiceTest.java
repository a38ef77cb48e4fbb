/*
 * Checks two things about configuration storage. Startup moves the seed values out of
 * config.properties into the local database, and later saves take precedence. The database
 * connection settings written by FileConfigService must also come back decrypted. Each test puts
 * the shared values back to how it found them.
 */
package com.galrinia.motor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.galrinia.motor.ContextoMoedaClipTeste;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.system.FileConfigService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Gravar da aba Configuração e da tela de banco, e a migração dos seeds do config.properties. */
class ConfigAppServiceTest extends ContextoMoedaClipTeste {

    @Autowired ConfigAppService configAppService;

    @Test
    void seedsVaoParaOBancoLocalEGravarPrevalece() throws Exception {
        // a partida migrou os seeds do arquivo para o H2 e os tirou do arquivo
        assertEquals("mclip_teste", configAppService.buscarEntidade().orElseThrow().getApiToken());
        // Once migrated, the token seed and the days seed are no longer readable from the file.
        assertNull(FileConfigService.lerTokenApiSeed());
        assertNull(FileConfigService.lerDiasBuscarSeed());

        config.setDiasBuscarRegistros(7);
        config.setAtivarEnvioAutomatico("nao");
        // Saves through the service and reloads with carregar. The two changed fields come back,
        // and the migrated token is kept.
        configAppService.salvar(config);
        ConfigApp relida = configAppService.carregar();
        assertEquals(7, relida.getDiasBuscarRegistros());
        assertEquals("nao", relida.getAtivarEnvioAutomatico());
        assertEquals("mclip_teste", relida.getApiToken());
        // Restores 30 days and automatic sending so other tests see the usual config.
        config.setDiasBuscarRegistros(30);
        config.setAtivarEnvioAutomatico("sim");
        configAppService.salvar(config);
    }

    @Test
    void bancoDeOrigemGravadoCifradoEReLido() throws Exception {
        ConfigApp banco = FileConfigService.lerDadosConfigDb();
        assertEquals("jdbc:postgresql://localhost:5432/motor_teste", banco.getJdbcUrl());
        // The file stores the user and password encrypted, but lerDadosConfigDb returns the plain
        // values.
        assertEquals("motor", banco.getDbSenha());

        banco.setSistemaOrigem("EGESTOR");
        // Writing EGESTOR and reading it back makes isEgestor true without losing the user.
        // PRATICO is then written back for the rest of the suite.
        FileConfigService.gravarDadosDb(banco);
        ConfigApp relido = FileConfigService.lerDadosConfigDb();
        assertEquals(true, relido.isEgestor());
        assertEquals("motor", relido.getDbUsuario());
        banco.setSistemaOrigem("PRATICO");
        FileConfigService.gravarDadosDb(banco);
    }
}
