/*
 * Reads and writes the application's settings in config.properties, resolved relative to the
 * working directory. Its static methods share one load-modify-store cycle: each write loads the
 * whole file, changes its own keys and stores every entry back, so database keys and scanntecth
 * keys survive each other's updates. Reads fill a ConfigApp and use a built-in default for any
 * absent key. A missing file behaves like an empty one, so every value then comes from those
 * defaults; a file that exists but cannot be read, or cannot be written, raises an error instead, so
 * a save never replaces it with only its own keys nor reports success.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.util.Encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.configuration2.ex.ConfigurationException;

@Slf4j
public class FileConfigService {

    private static final String FILE_PATH = "config.properties";

    /**
     * Username and password go through Encryption.encrypt before being stored, while the URL is
     * kept as given. Any exception, including one from encryption, is only logged, so the caller
     * gets no signal whether the file changed.
     */
    public static void gravarDadosDb(ConfigApp config){
        try {
            log.info("Gravando as configs da base de dados no arquivo..");
            Properties properties = readPropertiesFile(FILE_PATH);
            properties.setProperty("database.username", Encryption.encrypt(config.getUsuario()));
            properties.setProperty("database.password", Encryption.encrypt(config.getSenha()));
            properties.setProperty("database.url", config.getUrl());
            writePropertiesFile(properties, FILE_PATH);
            log.info("Gravação das configs realizadas com sucesso..");
        }
        catch (Exception e){
            log.error(e.getMessage(), e);
        }
    }

    public static ConfigApp lerDadosConfigDb() throws Exception {
        log.info("Lendo as configs do arquivo..");
        ConfigApp config = new ConfigApp();
        Properties properties = readPropertiesFile(FILE_PATH);
        // Username and password come back in the stored form that gravarDadosDb writes, with no
        // decryption here; the fallback strings apply only when the key is missing.
        config.setUsuario(properties.getProperty("database.username", "v1QVng3N+pZd/0AEObABwg=="));
        config.setSenha(properties.getProperty("database.password", "MykUDf6QJRwIkA3DEV/FrB=="));
        config.setUrl(properties.getProperty("database.url", "127.0.0.1:5432/empresa"));
        log.info("Leitura das configs realizadas com sucesso..");
        return config;
    }

    public static void gravarConfigApp(ConfigApp config){
        log.info("Gravando as configs no arquivo..");
        Properties properties = readPropertiesFile(FILE_PATH);
        // Only ativo and log have a null fallback of "nao". The other getters are set directly,
        // and Properties rejects a null value with NullPointerException, so every other field of
        // config must be filled before calling.
        properties.setProperty("scanntecth.ativo", Optional.ofNullable(config.getScanntechAtivo()).orElse("nao"));
        properties.setProperty("scanntecth.log", Optional.ofNullable(config.getScanntechLog()).orElse("nao"));
        properties.setProperty("scanntecth.usuario", config.getScanntechUsuario());
        properties.setProperty("scanntecth.senha", config.getScanntechSenha());
        properties.setProperty("scanntecth.url_1", config.getScanntechUrl_1());
        properties.setProperty("scanntecth.url_2", config.getScanntechUrl_2());
        properties.setProperty("scanntecth.url_3", config.getScanntechUrl_3());
        properties.setProperty("scanntecth.empresa", config.getScanntechEmpresa());
        properties.setProperty("scanntecth.local", config.getScanntechLocal());
        properties.setProperty("scanntecth.intervalominutos", config.getScanntechIntervaloMinutos());
        properties.setProperty("scanntecth.horaconsultareenvio", config.getScanntechHoraConsultaReenvio());
        properties.setProperty("scanntecth.minutoconsultareenvio", config.getScanntechMinutoConsultaReenvio());
        properties.setProperty("scanntecth.minutosenvioticket", config.getScanntechMinutosEnvioTicket());
        properties.setProperty("scanntecth.horaenviofechamento", config.getScanntechHoraEnvioFechamento());
        properties.setProperty("scanntecth.datainicio", config.getScanntechDataInicio());

        // Store rewrites the entire file from the merged Properties, so keys this class does not
        // set but that were read at the start are kept.
        writePropertiesFile(properties, FILE_PATH);
        log.info("Gravação das configs realizadas com sucesso..");
    }

    public static ConfigApp lerConfigApp() throws IOException, ConfigurationException {
        log.info("Lendo as configs do arquivo..");
        ConfigApp config = new ConfigApp();
        Properties properties = readPropertiesFile(FILE_PATH);
        // Keys are read under the scanntecth prefix exactly as gravarConfigApp writes them.
        // Changing the spelling in only one method would hide saved values and bring the defaults
        // back.
        config.setScanntechAtivo(properties.getProperty("scanntecth.ativo", "nao"));
        config.setScanntechLog(properties.getProperty("scanntecth.log", "nao"));
        config.setScanntechUsuario(properties.getProperty("scanntecth.usuario", "usuario@empresa.example"));
        config.setScanntechSenha(properties.getProperty("scanntecth.senha", "CHANGE_ME"));
        config.setScanntechUrl_1(properties.getProperty("scanntecth.url_1", "http://br.homo.apipdv.scanntech.com"));
        config.setScanntechUrl_2(properties.getProperty("scanntecth.url_2", "http://parceiro1.scanntech.com"));
        config.setScanntechUrl_3(properties.getProperty("scanntecth.url_3", "http://parceiro2.scanntech.com"));
        config.setScanntechEmpresa(properties.getProperty("scanntecth.empresa", "00000"));
        config.setScanntechLocal(properties.getProperty("scanntecth.local", "1"));
        config.setScanntechIntervaloMinutos(properties.getProperty("scanntecth.intervalominutos", "20"));
        config.setScanntechHoraConsultaReenvio(properties.getProperty("scanntecth.horaconsultareenvio", "14"));
        config.setScanntechMinutoConsultaReenvio(properties.getProperty("scanntecth.minutoconsultareenvio", "30"));
        config.setScanntechHoraEnvioFechamento(properties.getProperty("scanntecth.horaenviofechamento", "12"));
        config.setScanntechMinutosEnvioTicket(properties.getProperty("scanntecth.minutosenvioticket", "20"));
        config.setScanntechDataInicio(properties.getProperty("scanntecth.datainicio", "2024-04-01"));
        log.info("Leitura das configs realizadas com sucesso..");
        return config;
    }


    // Método privado para ler propriedades de um arquivo
    private static Properties readPropertiesFile(String filePath) {
        Properties properties = new Properties();
        // A missing file is printed and an empty Properties is returned, so callers fall back to
        // their defaults instead of failing.
        try (FileInputStream fileInput = new FileInputStream(filePath)) {
            properties.load(fileInput);
        } catch (IOException e) {
            e.printStackTrace();
            if (new File(filePath).exists()) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }

    // Método privado para escrever propriedades em um arquivo
    private static void writePropertiesFile(Properties properties, String filePath) {
        try (FileOutputStream fileOutput = new FileOutputStream(filePath)) {
            // FileOutputStream truncates the file on open, and store then writes every entry plus
            // this header comment, escaping characters as the properties format requires.
            properties.store(fileOutput, "Exemplo de arquivo .properties atualizado");
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }

    public static boolean logAtivo() {
        try {
            ConfigApp config = new ConfigApp();
            Properties properties = readPropertiesFile(FILE_PATH);
            // Logging counts as active only when the value is exactly "sim"; any other value, a
            // missing key or an unreadable file gives false.
            return "sim".equals( properties.getProperty("scanntecth.log", "nao"));
        }
        catch (Exception e){
            return false;
        }
    }
}
