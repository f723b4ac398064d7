/*
 * Action that opens the ExplorerPanel's current selection; it sets no name, icon or tooltip of its
 * own.
 */
package com.syrolia.rpm.ftp.actions;

import com.syrolia.rpm.ftp.dialogs.ExplorerPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class NavigateAction extends AbstractAction {

	private ExplorerPanel browser;

	public NavigateAction(ExplorerPanel browser) {
		this.browser = browser;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		browser.openSelection();
	}
}
