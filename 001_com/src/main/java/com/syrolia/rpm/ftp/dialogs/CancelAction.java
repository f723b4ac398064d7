/*
 * Cancel-button action that clears the frame's transfer queue and then cancels the remote
 * connection's current operation.
 */
package com.syrolia.rpm.ftp.dialogs;

import com.syrolia.rpm.model.Messages;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

final class CancelAction extends AbstractAction {

	private MainFrame dialog;

	CancelAction(MainFrame dialog) {
		super(Messages.getString("ui.label.cancel"));
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.transferQueue.reset();
		// A failing cancel only prints its stack trace; the queue has already been reset by then.
		try {
			dialog.remoteModel.getConnection().cancel();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
