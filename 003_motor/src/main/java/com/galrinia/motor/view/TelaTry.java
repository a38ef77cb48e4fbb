/*
 * Puts an icon in the system tray. A double left-click or the Maximizar item shows the shared
 * ViewPrincipal instance, and the Finalizar item ends the process only when the master password
 * check passes. init() builds the icon, listener and menu first, then registers the icon, and a
 * failure there is only logged. The icon image is drawn in memory.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.util.SenhaUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.RenderingHints;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelaTry {

	private static final Logger log = LoggerFactory.getLogger(TelaTry.class);

	private TelaTry() {
	}

	public static void init() {
		TrayIcon tryIcon = new TrayIcon(gerarIconeWhatsApp(), "Serviço de Mensageria | GalriNia Sistemas");
		tryIcon.setImageAutoSize(true);
		tryIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Single clicks and other buttons are ignored.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					exibirViewPrincipal();
				}
			}
		});

		PopupMenu popupMenu = new PopupMenu();
		MenuItem menuItemAbrirView = new MenuItem("Maximizar");
		menuItemAbrirView.addActionListener(evt -> exibirViewPrincipal());
		popupMenu.add(menuItemAbrirView);

		MenuItem menuFinalizarView = new MenuItem("Finalizar");
		menuFinalizarView.addActionListener(evt -> {
			// When the check returns false, the item does nothing and the process keeps running.
			if (SenhaUtils.isSenhaMasterValida()) {
				log.info("Finalizando serviço de mensageria");
				System.exit(0);
			}
		});
		popupMenu.add(menuFinalizarView);

		try {
			tryIcon.setPopupMenu(popupMenu);
			SystemTray.getSystemTray().add(tryIcon);
			tryIcon.displayMessage("Serviço de Mensageria WhatsApp", null, TrayIcon.MessageType.INFO);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	public static void exibirViewPrincipal() {
		log.info("Maximizou!");
		ViewPrincipal.getIntance().setVisible(true);
	}

	/** Ícone desenhado em código: balão verde com um fone branco. */
	public static Image gerarIconeWhatsApp() {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(37, 211, 102));
		// The 30-pixel circle at (1,1) leaves a 1-pixel transparent margin inside the 32x32
		// canvas.
		g.fillOval(1, 1, 30, 30);
		// The corner (3,31) lies outside the circle, so the triangle sticks out at the lower left
		// as the balloon's tail.
		g.fillPolygon(new int[]{3, 10, 5}, new int[]{31, 26, 22}, 3);
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// Arc angles run counterclockwise from three o'clock, so start 200 with extent 140 covers
		// the bottom of the 14x14 box from (9,9) to (23,23).
		g.drawArc(9, 9, 14, 14, 200, 140);
		g.dispose();
		return img;
	}
}
