/*
 * Places an icon in the system tray whose left double-click or "Maximizar" entry shows the main
 * window, and whose "Finalizar" entry exits the process only after a master password check. The
 * icon and its image are static and created once at class load; init attaches the listeners and
 * menu and adds the icon to the tray.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.util.SenhaUtils;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelaTry {
	
	private static final Logger log = LoggerFactory.getLogger(TelaTry.class);
	
	/**
	 * Loaded from the classpath resource when the class is initialised.
	 */
	private static final Image imagem = Toolkit.getDefaultToolkit()
											   .createImage(TelaTry.class.getClassLoader().getResource("img/icone.png"));
	
	private static final TrayIcon tryIcon = new TrayIcon(imagem, "Integrador ScannTech | Nortesul Informática");
	
	private TelaTry() {
		
	}
	
	public static void init() {
		
		tryIcon.setImageAutoSize(true);
		
		tryIcon.addMouseListener(new MouseAdapter() {
			@Override
	        public void mouseClicked(MouseEvent e) {
	            // Reacts only to a left-button double click.
	            if (e.getButton() == MouseEvent.BUTTON1 && (e.getClickCount() == 2)) {
	            	TelaTry.exibirViewPrincipal();
	            }
	        }
		});
		
		PopupMenu popupMenu = new PopupMenu();
		
		MenuItem menuItemAbrirView = new MenuItem("Maximizar");
		menuItemAbrirView.addActionListener((java.awt.event.ActionEvent evt) -> exibirViewPrincipal());
		popupMenu.add(menuItemAbrirView);
		
		MenuItem menuFinalizarView = new MenuItem("Finalizar");
		menuFinalizarView.addActionListener((java.awt.event.ActionEvent evt) -> {
			// When the password check fails, the menu entry does nothing and the process keeps
			// running.
			if (SenhaUtils.isSenhaMasterValida()) {
				log.info("Finalizando motor de aplicação");
				System.exit(0);
			}
		});
		popupMenu.add(menuFinalizarView);

		// Failures here, such as an unsupported system tray, are logged and not rethrown, so the
		// application keeps running without the icon.
		try {
			tryIcon.setPopupMenu(popupMenu);
			
			SystemTray systemTray = SystemTray.getSystemTray();
			systemTray.add(tryIcon);
			
			tryIcon.displayMessage("Monitor Scanntech Service <> Nortesul", null, TrayIcon.MessageType.INFO);
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
	}
	
	public static void exibirViewPrincipal() {
		log.info("Maximizou!");
		// Reuses the instance returned by getIntance and makes it visible.
		ViewPrincipal view = ViewPrincipal.getIntance();
		view.setVisible(true);
	}

}
