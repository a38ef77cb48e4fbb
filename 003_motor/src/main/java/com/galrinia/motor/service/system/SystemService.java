/*
 * Starts the tray interface through TelaTry.init() when the platform reports tray support;
 * otherwise it only logs an error and no tray icon appears.
 */
package com.galrinia.motor.service.system;

import com.galrinia.motor.view.TelaTry;

import java.awt.SystemTray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SystemService {

	private static final Logger log = LoggerFactory.getLogger(SystemService.class);

	public void inicializarApp() {
		if (SystemTray.isSupported()) {
			log.info("Iniciando tela");
			TelaTry.init();
		} else {
			log.error("Systema não suporta tryicon");
		}
	}
}
