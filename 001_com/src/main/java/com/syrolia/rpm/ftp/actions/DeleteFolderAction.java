/*
 * Action that deletes the ExplorerPanel's selection, with a localized tooltip and an icon loaded
 * from the classpath.
 */
package com.syrolia.rpm.ftp.actions;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.dialogs.ExplorerPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public final class DeleteFolderAction extends AbstractAction {

	private ExplorerPanel browser;

	public DeleteFolderAction(ExplorerPanel browser) {
		this.browser = browser;
		putValue(SHORT_DESCRIPTION, Messages.getString("delete.folder.desc"));
		putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/graphics/delete.png")));
		// Starts disabled; MainSelectionListener later enables the remote panel's deleteAction
		// only when there is a selection and the root is not selected.
		setEnabled(false);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		browser.deleteSelected();
	}
}
