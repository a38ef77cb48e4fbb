/*
 * Puts the program's icon in the system tray and keeps it in a static volatile field so any thread
 * can update its tooltip. init builds the icon, its double-click handler and its Abrir menu, and
 * stores the icon only after SystemTray accepts it, so atualizarStatus stays a no-op if adding
 * failed or init never ran. Both ways of opening show the ViewPrincipal singleton on the Swing
 * event thread.
 */
package com.galrinia.motor.view;

import java.awt.Color;
import java.awt.Font;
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

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelaTry {

	private static final Logger log = LoggerFactory.getLogger(TelaTry.class);
	private static final String TITULO = "Moeda Clip Motor";

	private static volatile TrayIcon tryIcon;

	private TelaTry() {
	}

	public static void init() {
		TrayIcon icone = new TrayIcon(gerarIconeMoeda(), TITULO);
		icone.setImageAutoSize(true);
		icone.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					exibirViewPrincipal();
				}
			}
		});
		PopupMenu popupMenu = new PopupMenu();
		MenuItem menuItemAbrirView = new MenuItem("Abrir");
		menuItemAbrirView.addActionListener(evt -> exibirViewPrincipal());
		popupMenu.add(menuItemAbrirView);
		icone.setPopupMenu(popupMenu);
		try {
			SystemTray.getSystemTray().add(icone);
			tryIcon = icone;
			icone.displayMessage(TITULO, "Sincronizador de vendas iniciado", TrayIcon.MessageType.INFO);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	public static void exibirViewPrincipal() {
		// The instance is fetched inside invokeLater, so it is created and shown on the event
		// thread even when called from a tray listener thread.
		SwingUtilities.invokeLater(() -> ViewPrincipal.getIntance().setVisible(true));
	}

	/** Mostra o último status no tooltip do ícone; sem ícone ainda, não faz nada. */
	public static void atualizarStatus(String status) {
		TrayIcon icone = tryIcon;
		if (icone != null) {
			// The lambda uses the icon read at call time, and the tooltip is set on the event
			// thread.
			SwingUtilities.invokeLater(() -> icone.setToolTip(TITULO + " - " + status));
		}
	}

	/** Ícone desenhado em código: moeda dourada com "$". */
	public static Image gerarIconeMoeda() {
		// A 32×32 ARGB image keeps the corners transparent, and setImageAutoSize in init scales it
		// to the tray's size. The outer oval at 1,1 with size 30 leaves a 1-pixel margin; the
		// inner one at 4,4 with size 24 leaves a 3-pixel darker rim.
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(212, 160, 23));
		g.fillOval(1, 1, 30, 30);
		g.setColor(new Color(255, 215, 80));
		g.fillOval(4, 4, 24, 24);
		g.setColor(new Color(120, 80, 0));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
		g.drawString("$", 11, 23);
		g.dispose();
		return img;
	}
}
