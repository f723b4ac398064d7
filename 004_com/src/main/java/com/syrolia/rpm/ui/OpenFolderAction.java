/*
 * Hands the owning dialog's folder to Platform.open, reading the folder when the action fires.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.platform.Platform;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpenFolderAction extends AbstractAction {
	private RecordingDoneDialog owner;

	OpenFolderAction(RecordingDoneDialog dialog) {
		this.owner = dialog;
	}

	public final void actionPerformed(ActionEvent ev) {
		Platform.open(this.owner.folder);
	}
}
