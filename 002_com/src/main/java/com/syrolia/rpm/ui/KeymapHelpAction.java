/*
 * Shows the keymap help panel, built from the window's current style, as a notice in the main
 * window.
 */
package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ui.dialogs.KeymapPanel;

final class KeymapHelpAction extends AbstractAction {
	private MainFrame window;
	KeymapHelpAction(MainFrame window) {
		super(Messages.getString("menu.help.keymap")); //$NON-NLS-1$
		this.window = window;
	}
	public final void actionPerformed(ActionEvent e) {
		window.showNotice(new KeymapPanel(window.styleManager.getStyle()));
	}
}
