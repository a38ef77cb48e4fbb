package com.galrinia.motor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.galrinia.motor.ContextoScanntechTeste;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.util.DataUtils;
import com.galrinia.motor.util.Encryption;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Gravar das telas de configuração (ViewConfigDB e ViewConfig) e a leitura que o programa faz delas. */
class FileConfigServiceTest extends ContextoScanntechTeste {

    @Autowired DataUtils dataUtils;

    @Test
    void gravarBancoCifraCredenciaisEGravarAppMantemAsDemaisChaves() throws Exception {
        ConfigApp banco = FileConfigService.lerDadosConfigDb();
        banco.setUsuario("motor");
        banco.setSenha("motor");
        FileConfigService.gravarDadosDb(banco);

        ConfigApp app = FileConfigService.lerConfigApp();
        FileConfigService.gravarConfigApp(app);

        ConfigApp lido = FileConfigService.lerDadosConfigDb();
        assertNotEquals("motor", lido.getSenha(), "gravada cifrada");
        assertEquals("motor", Encryption.decrypt(lido.getUsuario()));
        assertEquals("motor", Encryption.decrypt(lido.getSenha()));
        assertEquals("localhost:5432/motor_teste", lido.getUrl());
        assertEquals("2026-01-01", FileConfigService.lerConfigApp().getScanntechDataInicio());
        // a data de início é lida no mesmo formato em que as telas a gravam
        assertEquals(LocalDate.of(2026, 1, 1), dataUtils.data());
    }
}
