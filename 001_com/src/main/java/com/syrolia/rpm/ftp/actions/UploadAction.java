/*
 * Action with a right-arrow icon and a localized tooltip that asks the MainFrame to upload its
 * selection.
 */
package com.syrolia.rpm.ftp.actions;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.dialogs.MainFrame;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public final class UploadAction extends AbstractAction {

	private MainFrame dialog;

	public UploadAction(MainFrame dialog) {
		this.dialog = dialog;
		URL upIcon = getClass().getResource("/graphics/right.png");
		putValue(SMALL_ICON, new ImageIcon(upIcon));
		putValue(SHORT_DESCRIPTION, Messages.getString("upload.file.desc"));
		// Stays disabled until MainSelectionListener enables uploadAction, which needs a
		// connection and both ready flags.
		setEnabled(false);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.uploadSelected();
	}
}
