package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * Quits the application: File menu, window close and the Mac Quit item.
 */
final class QuitAction extends AbstractAction {

	private MainFrame window;

	QuitAction(MainFrame window) {
		super(Messages.getString("menu.file.quit")); //$NON-NLS-1$
		this.window = window;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		window.exit();
	}
}
