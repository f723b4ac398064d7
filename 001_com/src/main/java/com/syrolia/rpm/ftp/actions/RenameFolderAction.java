/*
 * Action that renames the ExplorerPanel's selection and turns any failure into an error dialog.
 */
package com.syrolia.rpm.ftp.actions;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.dialogs.ExplorerPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public final class RenameFolderAction extends AbstractAction {

	private ExplorerPanel browser;

	public RenameFolderAction(ExplorerPanel browser) {
		this.browser = browser;
		putValue(SHORT_DESCRIPTION, Messages.getString("rename.folder.desc"));
		putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/graphics/rename.png")));
		// Starts disabled until MainSelectionListener enables renameAction for a non-root
		// selection.
		setEnabled(false);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Any exception from renameSelected is caught: its stack trace is printed and its
		// localized message is shown in a modal error box parented on the panel.
		try {
			browser.renameSelected();
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(browser, ex.getLocalizedMessage(), Messages.getString("ui.rename.title"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
