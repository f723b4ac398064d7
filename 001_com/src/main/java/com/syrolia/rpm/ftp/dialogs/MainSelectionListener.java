/*
 * Updates the remote panel's delete, rename and refresh actions and the frame's upload action from
 * the listened list's selection and the remote model's connection state.
 */
package com.syrolia.rpm.ftp.dialogs;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class MainSelectionListener implements ListSelectionListener {

	private MainFrame dialog;

	MainSelectionListener(MainFrame dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// While the remote model is busy or paused, no action states change.
		if (dialog.remoteModel.isBusy() || dialog.remoteModel.isPaused()) {
			return;
		}
		ListSelectionModel sel = (ListSelectionModel) e.getSource();
		dialog.localReady = !dialog.remotePanel.isRootSelected();
		dialog.remoteReady = !sel.isSelectionEmpty();
		dialog.remotePanel.deleteAction.setEnabled(dialog.remoteReady && dialog.localReady);
		dialog.remotePanel.renameAction.setEnabled(dialog.remoteReady && dialog.localReady);
		dialog.remotePanel.refreshAction.setEnabled(dialog.remoteModel.isConnected());
		// Upload is refreshed only once the selection stops adjusting, while the panel actions
		// update on every event.
		if (!e.getValueIsAdjusting())
			dialog.uploadAction.setEnabled(dialog.remoteModel.isConnected() && dialog.localReady && dialog.remoteReady);
	}
}
