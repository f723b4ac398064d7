/*
 * Toolbar action that asks an ExplorerPanel to create a folder; it carries a localized tooltip and
 * an icon and, unlike the delete and rename actions, is enabled from the start.
 */
package com.syrolia.rpm.ftp.actions;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.dialogs.ExplorerPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public final class CreateFolderAction extends AbstractAction {

	private ExplorerPanel browser;

	public CreateFolderAction(ExplorerPanel browser) {
		this.browser = browser;
		putValue(SHORT_DESCRIPTION, Messages.getString("create.folder.desc"));
		putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/graphics/folder_add.png")));
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		browser.createFolder();
	}
}
