/*
 * Forms the main view's layered pane. The status button, the status line and the idle info panel
 * sit at fixed pixel bounds on layer 10, and overlays go on layer 20 above them. The pane is not
 * opaque and paints its own background image. clear and setDevice switch between the idle info
 * panel and a connected device shown on the status button. Key handlers are attached as key
 * listeners on this pane.
 */
package com.syrolia.rpm.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import com.syrolia.log.Log;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.ui.style.InputHandler;
import com.syrolia.rpm.ui.style.KeyboardContainer;
import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.Product;

/**
 * Main view layered pane. Lays out the status components and provides background image paint.
 */
public final class MainLayeredPane extends JLayeredPane implements KeyboardContainer {
	/** Visible overlay components. */
	 private Set<JComponent> overlays = new HashSet<JComponent>();
	
	/** Background image. */
	private Image background = ImageCache.getImage("style_bg.png"); //$NON-NLS-1$
	/** Status button. */
	private StatusButton statusButton;
	/** Status pane. */
	private StatusPane statusPane;
	/**
	 * Shown by clear and hidden by setDevice, so it is visible only while no device is shown.
	 */
	private IdlePanel infoPanel;
	
	public MainLayeredPane() {
		statusButton = new StatusButton();
		add(statusButton);
		statusButton.setBounds(52, 654, 75, 62);
		setLayer(statusButton, 10);

		statusPane = new StatusPane();
		add(statusPane);
		statusPane.setBounds(205, 725, 760, 16);
		setLayer(statusPane, 10);
		
		infoPanel = new IdlePanel();
		infoPanel.setVisible(false);
		add(infoPanel);
		infoPanel.setBounds(152, 264, 720, 240);
		setLayer(infoPanel, 10);

		// Painting is left to paintComponent's background image instead of an opaque fill.
		setOpaque(false);
	}
	
	public final void addOverlay(JComponent overlay, int position) {
		// Overlays are tracked in a set, so adding the same component twice records it only once,
		// and clearOverlays later removes only these overlays.
		overlays.add(overlay);
		add(overlay);
		// position orders overlays within layer 20, which keeps every overlay above the layer-10
		// status components.
		setLayer(overlay, 20, position);
	}
	
	public final void clearOverlays() {
		for (JComponent overlay : overlays) {
			remove(overlay);
		}
		// The set is emptied after the loop, so no removal happens while it is being iterated.
		overlays.clear();
	}
	
	public final void setStatus(String message) {
		statusPane.setBaseText(message);
		// Each status text is also written to the log.
		Log.info("STATUS: " + message); //$NON-NLS-1$
	}
	
	public final void setStatusAlert(String message, boolean fade) {
		statusPane.setAlertText(message, fade);
		Log.info("STATUS: " + message); //$NON-NLS-1$
	}
	
	public final void setDevice(Device device, Product product) {
		// The info panel is hidden whenever a device is shown.
		statusButton.updateStatus(device, product);
		if (infoPanel != null) {
			infoPanel.setVisible(false);
		}
	}
	
	/**
	 * Loads the status button icon from a stream.
	 *
	 * @param picture Stream to load the icon from.
	 */
	public final void loadSkin(InputStream picture) {
		statusButton.loadIcon(picture);
	}

	/** Shows the info panel and resets the status button. */
	public final void clear() {
		if (infoPanel != null) {
			infoPanel.setVisible(true);
		}
		// The reverse of setDevice: the idle panel is shown again and the status button returns to
		// its disconnected look.
		statusButton.showDisconnected();
	}

	@Override
	protected final void paintComponent(Graphics g) {
		// The background is drawn at the origin at its own size, without scaling to the pane.
		g.drawImage(background, 0, 0, this);
	}

	@Override
	public final void addKeyHandler(InputHandler handler) {
		addKeyListener(handler);
		// Focus is requested so that the newly added listener starts receiving key events.
		requestFocusInWindow();
	}

	@Override
	public final void removeKeyHandler(InputHandler handler) {
		removeKeyListener(handler);
	}

}
