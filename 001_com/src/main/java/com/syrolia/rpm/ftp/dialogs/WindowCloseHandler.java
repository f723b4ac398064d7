/*
 * Routes a window-closing request to the MainFrame's own close method.
 */
package com.syrolia.rpm.ftp.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {

	private MainFrame dialog;

	WindowCloseHandler(MainFrame dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		dialog.close();
	}
}
