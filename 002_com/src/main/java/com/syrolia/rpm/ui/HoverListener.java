package com.syrolia.rpm.ui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Gives the link buttons of the idle panel their hover look.
 */
final class HoverListener extends MouseAdapter {

	private static final Color HOVER = new Color(0xFF, 0x80, 0x00);

	private IdlePanel panel;

	HoverListener(IdlePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		e.getComponent().setForeground(HOVER);
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		e.getComponent().setForeground(Color.WHITE);
		panel.repaint();
	}
}
