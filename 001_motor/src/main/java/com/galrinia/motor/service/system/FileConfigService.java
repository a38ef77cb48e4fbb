/*
 * Reads and writes config.properties in the working directory: the source database of the POS
 * (sistema.origem, database.url as host:port/db, database.username and database.password
 * encrypted with Encryption) and the installation seeds moedaclip.token and moedaclip.diasbuscar,
 * which ConfigAppService moves into H2 on the first start.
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

    private static final String FILE_PATH = "config.properties";

    private FileConfigService() {
    }

    /** Banco de origem; usuário e senha voltam decifrados (null se não decifrarem). */
    public static ConfigApp lerDadosConfigDb() {
        Properties p = readPropertiesFile();
        ConfigApp config = new ConfigApp();
        config.setSistemaOrigem(p.getProperty("sistema.origem", config.getSistemaOrigem()));
        String url = p.getProperty("database.url");
        if (url != null && url.matches("[^:/]+:\\d+/.+")) {
            config.setDbHost(url.substring(0, url.indexOf(':')));
            config.setDbPorta(url.substring(url.indexOf(':') + 1, url.indexOf('/')));
            config.setDbNome(url.substring(url.indexOf('/') + 1));
        }
        config.setDbUsuario(decifrar(p.getProperty("database.username")));
        config.setDbSenha(decifrar(p.getProperty("database.password")));
        return config;
    }

    /** Grava o banco de origem que a ViewConfigDB edita; usuário e senha cifrados. */
    public static void gravarDadosDb(ConfigApp config) throws Exception {
        Properties p = readPropertiesFile();
        p.setProperty("sistema.origem", config.getSistemaOrigem());
        p.setProperty("database.url", config.getDbHost() + ":" + config.getDbPorta() + "/" + config.getDbNome());
        p.setProperty("database.username", Encryption.encrypt(config.getDbUsuario()));
        p.setProperty("database.password", Encryption.encrypt(config.getDbSenha()));
        writePropertiesFile(p);
    }

    public static String lerTokenApiSeed() {
        String token = readPropertiesFile().getProperty("moedaclip.token");
        return token != null && !token.trim().isEmpty() ? token.trim() : null;
    }

    public static Integer lerDiasBuscarSeed() {
        try {
            return Integer.valueOf(readPropertiesFile().getProperty("moedaclip.diasbuscar", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Remove do arquivo os seeds já migrados para o H2 (token e janela de dias). */
    public static void limparTokenApiSeed() {
        Properties p = readPropertiesFile();
        p.remove("moedaclip.token");
        p.remove("moedaclip.diasbuscar");
        try {
            writePropertiesFile(p);
        } catch (IOException e) {
            log.error("Não foi possível limpar o seed do {}: {}", FILE_PATH, e.getMessage());
        }
    }

    private static String decifrar(String valor) {
        if (valor == null) return null;
        try {
            return Encryption.decrypt(valor);
        } catch (Exception e) {
            log.error("Credencial do banco em {} não pôde ser decifrada", FILE_PATH);
            return null;
        }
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

    private static void writePropertiesFile(Properties properties) throws IOException {
        try (FileOutputStream out = new FileOutputStream(FILE_PATH)) {
            properties.store(out, "Configuracoes do sincronizador Moeda Clip");
        }
    }
}
