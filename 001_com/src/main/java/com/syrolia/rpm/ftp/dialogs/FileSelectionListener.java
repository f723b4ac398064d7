/*
 * Enables download only when the frame is connected, a non-root local folder is chosen and the
 * listened list has a selection.
 */
package com.syrolia.rpm.ftp.dialogs;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class FileSelectionListener implements ListSelectionListener {

	private MainFrame dialog;

	FileSelectionListener(MainFrame dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// While the remote side is busy or paused, selection changes are ignored and the ready
		// flags keep their earlier values.
		if (dialog.remoteModel.isBusy() || dialog.remoteModel.isPaused())
			return;
		ListSelectionModel sel = (ListSelectionModel) e.getSource();
		dialog.localReady = !dialog.localPanel.isRootSelected();
		dialog.remoteReady = !sel.isSelectionEmpty();
		// The flags above update on every event, but the action is refreshed only once the
		// selection stops adjusting.
		if (!e.getValueIsAdjusting())
			dialog.downloadAction.setEnabled(dialog.remoteModel.isConnected() && dialog.localReady && dialog.remoteReady);
	}
}
