package com.syrolia.rpm.ui;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

import com.syrolia.rpm.ui.style.InputHandler;
import com.syrolia.rpm.ui.style.KeyboardContainer;

/**
 * Layer of the compact mode: only the device screen, with the keys of its style.
 */
final class OverlayPanel extends JComponent implements KeyboardContainer {

	private Set<JComponent> overlays = new HashSet<JComponent>();

	OverlayPanel() {
		setLayout(null);
		setFocusable(true);
	}

	public final void addOverlay(JComponent overlay, int position) {
		overlays.add(overlay);
		add(overlay, position);
	}

	public final void clearOverlays() {
		for (JComponent overlay : overlays) {
			remove(overlay);
		}
		overlays.clear();
	}

	@Override
	public final void addKeyHandler(InputHandler handler) {
		addKeyListener(handler);
		requestFocusInWindow();
	}

	@Override
	public final void removeKeyHandler(InputHandler handler) {
		removeKeyListener(handler);
	}
}
