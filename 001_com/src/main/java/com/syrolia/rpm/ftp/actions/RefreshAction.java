/*
 * Action that reloads an ExplorerPanel's view, with an icon, a localized tooltip and an F5
 * shortcut.
 */
package com.syrolia.rpm.ftp.actions;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.dialogs.ExplorerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public final class RefreshAction extends AbstractAction {

	private ExplorerPanel browser;

	public RefreshAction(ExplorerPanel browser) {
		this.browser = browser;
		putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/graphics/refresh.png")));
		putValue(SHORT_DESCRIPTION, Messages.getString("refresh.folder.desc"));
		// F5 with no modifier mask; the accelerator applies where the action backs a menu item,
		// and MainSelectionListener enables the remote panel's refreshAction only while connected.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		browser.refreshView();
	}
}
