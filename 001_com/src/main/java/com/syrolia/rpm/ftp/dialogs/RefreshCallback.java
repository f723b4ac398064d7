/*
 * When the transfer queue goes idle, reloads the local panel, re-enables the frame's controls and
 * clears the model's paused flag.
 */
package com.syrolia.rpm.ftp.dialogs;

import com.syrolia.rpm.ftp.tasks.QueueListener;

final class RefreshCallback implements QueueListener {

	private MainFrame dialog;

	RefreshCallback(MainFrame dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onIdle() {
		dialog.localPanel.refreshView();
		dialog.enableControls();
		dialog.remoteModel.setPaused(false);
	}
}
