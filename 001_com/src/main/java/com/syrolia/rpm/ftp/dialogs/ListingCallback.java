/*
 * When the transfer queue goes idle, reloads the remote panel, re-enables the frame's controls and
 * clears the model's paused flag.
 */
package com.syrolia.rpm.ftp.dialogs;

import com.syrolia.rpm.ftp.tasks.QueueListener;

final class ListingCallback implements QueueListener {

	private MainFrame dialog;

	ListingCallback(MainFrame dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onIdle() {
		dialog.remotePanel.refreshView();
		dialog.enableControls();
		dialog.remoteModel.setPaused(false);
	}
}
