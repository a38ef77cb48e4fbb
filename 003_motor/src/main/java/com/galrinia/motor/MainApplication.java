package com.galrinia.motor;

import com.formdev.flatlaf.FlatLightLaf;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.system.SystemService;
import com.galrinia.motor.util.Encryption;
import com.galrinia.motor.util.TestarConexaoBanco;
import com.galrinia.motor.view.ViewConfigDB;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
@ComponentScan(basePackages = "com.galrinia")
@RequiredArgsConstructor
public class MainApplication implements CommandLineRunner {

	private static final Logger log = LoggerFactory.getLogger(MainApplication.class);
	public static final String VERSAO_APP = "Serviço de Mensageria GalriNia Sistemas [ 1.0.0 - 23/07/2026 ]";
	private static ApplicationContext APPLICATION_CONTEXT;
	private final ConfigApp config;
	private final SystemService systemService;
	private final ApplicationContext contexto;

	public static void main(String[] args) {

		// Configura o FlatLaf como L&F padrão para as janelas Swing
		FlatLightLaf.setup();

		// Verifica se a conexão com o banco de dados é válida antes de inicializar a aplicação
		if (!conexaoBancoValida()) {

			abrirTelaConfigDb("""
            Erro ao conectar ao banco de dados.
            Verifique as configurações.""");
			return;
		}

		try {

			// Inicializa a aplicação Spring Boot normalmente
			APPLICATION_CONTEXT = new SpringApplicationBuilder(MainApplication.class)
				.headless(false)
				.run(args);

		} catch (Exception e) {
			log.error("Erro ao inicializar o sistema", e);
			JOptionPane.showMessageDialog(null,"Problemas ao iniciar aplicação\n" +  e.getMessage());
		}
	}

	// Verifica se a conexão com o banco de dados é válida
	private static boolean conexaoBancoValida() {
		try (InputStream in = new FileInputStream(System.getProperty("user.dir") + "/config.properties")) {
			Properties props = new Properties();
			props.load(in);

			// Recupera e descriptografa os dados de configuração do banco
			String url = props.getProperty("database.url");
			String user = Encryption.decrypt(props.getProperty("database.username"));
			String pass = Encryption.decrypt(props.getProperty("database.password"));

			// Tenta fazer a conexão e retorna true se for bem-sucedida ou false se falhar
			return TestarConexaoBanco.conexaoValida(url, user, pass);

		} catch (Exception ex) {
			log.error("Erro ao carregar ou validar config.properties", ex);
			return false; // Retorna false em caso de falha de leitura ou conexão
		}
	}

	// Exibe a tela de configuração do banco com uma mensagem de erro
	private static void abrirTelaConfigDb(String mensagem) {
		JOptionPane.showMessageDialog(null, mensagem, "Erro de Conexão", JOptionPane.ERROR_MESSAGE);

		// Abre a tela de configuração na thread de eventos da interface Swing
		SwingUtilities.invokeLater(() -> new ViewConfigDB().setVisible(true));
	}

	@Override
	public void run(String... args) {
		// O contexto vale já aqui: a bandeja abre a ViewPrincipal, que busca os beans, antes de run terminar
		APPLICATION_CONTEXT = contexto;
		log.info("------------------------------------------------------------------------");
		log.info("SERVIÇO DE MENSAGERIA GALRINIA SISTEMAS - SYNC V {} INICIALIZADO", VERSAO_APP);
		log.info("URL da API configurada: {}", mascararUrl(config.getUrlApi()));
		log.info("Token da API configurado: {}", mascararToken(config.getTokenApi()));
		log.info("------------------------------------------------------------------------");
		systemService.inicializarApp();
	}

	public static <T> T getBean(Class<T> type) {
		return APPLICATION_CONTEXT != null ? APPLICATION_CONTEXT.getBean(type) : null;
	}

	private static String mascararUrl(String url) {
		if (url == null || url.trim().isEmpty()) return "(não configurada)";
		try {
			URL u = new URL(url);
			return u.getProtocol() + "://***." + dominioPrincipal(u.getHost());
		} catch (Exception e) {
			return "***";
		}
	}

	private static String dominioPrincipal(String host) {
		String[] partes = host.split("\\.");
		return partes.length >= 2
			? partes[partes.length - 2] + "." + partes[partes.length - 1]
			: host;
	}

	private static String mascararToken(String token) {
		if (token == null || token.trim().isEmpty()) return "(não configurado)";
		if (token.length() <= 8) return "****";
		return token.substring(0, 4) + "****" + token.substring(token.length() - 4);
	}

}
