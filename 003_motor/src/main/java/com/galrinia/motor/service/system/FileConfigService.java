/*
 * Reads and writes config.properties in the working directory: the database.* keys that
 * MainApplication and ViewConfigDB use (user and password encrypted with Encryption), and the
 * legacy notification settings that ConfigAppService migrates into H2 the first time.
 */
package com.galrinia.motor.service.system;

import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.util.Encryption;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileConfigService {

    private static final Logger log = LoggerFactory.getLogger(FileConfigService.class);

    /**
     * A relative path, so the file is read and written in the process working directory.
     */
    private static final String FILE_PATH = "config.properties";

    private FileConfigService() {
    }

    public static void gravarDadosDb(ConfigApp config) {
        try {
            log.info("Gravando as configs da base de dados no arquivo..");
            // The existing file is loaded first so keys not set here, such as notificacao.*,
            // survive the rewrite.
            Properties properties = readPropertiesFile();
            // User and password are encrypted before storing; lerDadosConfigDb hands them back
            // still encrypted.
            properties.setProperty("database.username", Encryption.encrypt(config.getUsuario()));
            properties.setProperty("database.password", Encryption.encrypt(config.getSenha()));
            properties.setProperty("database.url", config.getUrl());
            // store rewrites the whole file, adding the header line and a timestamp comment; key
            // order in the file is not kept.
            try (FileOutputStream out = new FileOutputStream(FILE_PATH)) {
                properties.store(out, "Configuracoes do servico de mensageria");
            }
            log.info("Gravação das configs realizadas com sucesso..");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /** Usuário e senha voltam cifrados, como gravados. */
    public static ConfigApp lerDadosConfigDb() {
        Properties properties = readPropertiesFile();
        ConfigApp config = new ConfigApp();
        config.setUsuario(properties.getProperty("database.username", ""));
        config.setSenha(properties.getProperty("database.password", ""));
        // When keys are missing, the credentials fall back to empty strings and the url to
        // localhost:5432/galrinia.
        config.setUrl(properties.getProperty("database.url", "localhost:5432/galrinia"));
        return config;
    }

    /** Configurações de notificação do arquivo antigo (notificacao.*), com os padrões do app. */
    public static ConfigApp lerConfigApp() {
        Properties p = readPropertiesFile();
        // The result starts from the database values, so the returned ConfigApp carries both
        // groups of keys and the file is read twice.
        ConfigApp config = lerDadosConfigDb();
        config.setUrlApi(p.getProperty("notificacao.urlapi"));
        config.setTokenApi(p.getProperty("notificacao.tokenapi"));
        config.setGlobalTokenApi(p.getProperty("notificacao.globaltokenapi"));
        config.setInstanceNameApi(p.getProperty("notificacao.instancenameapi", "zap"));
        config.setNumeroNotificar(p.getProperty("notificacao.numeronotificar"));
        config.setNumeroProprietario(p.getProperty("notificacao.numeroproprietario"));
        config.setNomeFantasia(p.getProperty("notificacao.nomefantasia"));
        // The defaults are strings: scan at hour 8, minute 0, and register at minute 5. Keys
        // without a default stay null when absent.
        config.setHorarioVarredura(p.getProperty("notificacao.horariovarredura", "8"));
        config.setMinutoVarredura(p.getProperty("notificacao.minutovarredura", "0"));
        config.setMinutoRegistro(p.getProperty("notificacao.minutoregistro", "5"));
        return config;
    }

    private static Properties readPropertiesFile() {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(FILE_PATH)) {
            properties.load(in);
        } catch (IOException e) {
            log.warn("Arquivo {} não lido: {}", FILE_PATH, e.getMessage());
        }
        return properties;
    }
}
