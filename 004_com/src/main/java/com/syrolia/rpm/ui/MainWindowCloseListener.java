/*
 * Sends a window close request through the quit action with a null event, so closing and quitting
 * share one path.
 */
package com.syrolia.rpm.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowCloseListener extends WindowAdapter {
    private MainFrame window;

	MainWindowCloseListener(MainFrame window) {
		this.window = window;
	}

    @Override
	public final void windowClosing(WindowEvent ev) {
        window.quitAction.actionPerformed(null);
	}
}
