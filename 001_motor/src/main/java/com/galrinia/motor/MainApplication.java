/*
 * Starts the sales and fiscal sender: FlatLaf, then the Spring context with Swing allowed and
 * scheduling on, then the tray. The context is kept from the moment Spring builds this bean, so
 * views and tasks that start during startup get their beans. If startup fails, the error is shown
 * and the database configuration window opens.
 */
package com.galrinia.motor;

import com.formdev.flatlaf.FlatLightLaf;
import com.galrinia.motor.view.TelaTry;
import com.galrinia.motor.view.ViewConfigDB;

import java.awt.SystemTray;

import javax.swing.JOptionPane;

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
public class MainApplication implements CommandLineRunner {

	private static final Logger log = LoggerFactory.getLogger(MainApplication.class);
	public static final String VERSAO_APP = "Moeda Clip Motor - Sincronizador de Vendas";
	private static ApplicationContext APPLICATION_CONTEXT;

	public MainApplication(ApplicationContext context) {
		APPLICATION_CONTEXT = context;
	}

	public static void main(String[] args) {
		FlatLightLaf.setup();
		try {
			new SpringApplicationBuilder(MainApplication.class)
				.headless(false)
				.run(args);
		} catch (Exception e) {
			APPLICATION_CONTEXT = null;
			log.error("Erro ao inicializar o sistema", e);
			JOptionPane.showMessageDialog(null, "Problemas ao iniciar aplicação\n" + e.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
			new ViewConfigDB().setVisible(true);
		}
	}

	@Override
	public void run(String... args) {
		log.info("------------------------------------------------------------------------");
		log.info("{} INICIALIZADO", VERSAO_APP);
		log.info("------------------------------------------------------------------------");
		if (SystemTray.isSupported()) {
			TelaTry.init();
		} else {
			log.error("Systema não suporta tryicon");
		}
	}

	public static <T> T getBean(Class<T> type) {
		return APPLICATION_CONTEXT != null ? APPLICATION_CONTEXT.getBean(type) : null;
	}
}
