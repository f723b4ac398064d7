/*
 * Action with a left-arrow icon and a localized tooltip that asks the MainFrame to download its
 * selection.
 */
package com.syrolia.rpm.ftp.actions;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.dialogs.MainFrame;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public final class DownloadAction extends AbstractAction {

	private MainFrame dialog;

	public DownloadAction(MainFrame dialog) {
		this.dialog = dialog;
		URL downIcon = getClass().getResource("/graphics/left.png");
		putValue(SMALL_ICON, new ImageIcon(downIcon));
		putValue(SHORT_DESCRIPTION, Messages.getString("download.file.desc"));
		// Stays disabled until FileSelectionListener enables downloadAction, which needs a
		// connection, a selection and a non-root local folder.
		setEnabled(false);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.downloadSelected();
	}
}
