package com.syrolia.rpm.ftp.actions;

import com.syrolia.rpm.ftp.dialogs.ExplorerPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class FolderUpAction extends AbstractAction {

	private ExplorerPanel browser;

	public FolderUpAction(ExplorerPanel browser) {
		this.browser = browser;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Going up a folder is done through openParent on the panel.
		browser.openParent();
	}
}
