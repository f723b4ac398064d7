/*
 * Closing the main window runs the quit action, with a null event, instead of closing the window
 * directly.
 */
package com.syrolia.rpm.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter {
	private MainFrame window;
	WindowCloseAdapter(MainFrame window) {
		this.window = window;
	}
	@Override
	public final void windowClosing(WindowEvent e) {
		window.quitAction.actionPerformed(null);
	}
}
