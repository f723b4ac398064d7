/*
 * One-bar listing progress for FtpSession. startTask sizes the bar to totalSize, sets the message
 * and title, and shows a 500 by 150 dialog centered on its parent. advance adds one per item,
 * close disposes the dialog, and subtask calls have no effect.
 */
package com.syrolia.rpm.ftp.dialogs;

import com.syrolia.rpm.ftp.FtpSession;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.ui.ListingProgressDialog;

import javax.swing.Action;
import javax.swing.BoundedRangeModel;
import javax.swing.JFrame;

public final class SingleProgressMonitor implements FtpSession {

	private ListingProgressDialog progressDialog;

	public SingleProgressMonitor(JFrame parent, Action abortAction) {
		progressDialog = new ListingProgressDialog(parent, abortAction);
	}

	public final void startTask(int totalSize, String header) {
		BoundedRangeModel progressModel = progressDialog.getProgressModel();
		progressModel.setMinimum(0);
		progressModel.setMaximum(totalSize);
		progressModel.setValue(0);
		progressDialog.setMessage(header);
		progressDialog.setSize(500, 150);
		progressDialog.setTitle(Messages.getString("ui.listing.folder.title"));
		// Comes after setSize so centering uses the final 500 by 150 size.
		progressDialog.setLocationRelativeTo(progressDialog.getParent());
		progressDialog.setVisible(true);
	}

	@Override
	public final void startSubtask(int length, String name) {
		// not supported
	}

	@Override
	public final void advance() {
		BoundedRangeModel progressModel = progressDialog.getProgressModel();
		// Example: after startTask(10, ...), four advance calls show 4 of 10.
		progressModel.setValue(progressModel.getValue() + 1);
	}

	@Override
	public final void completeSubtask() {
		// not supported
	}

	@Override
	public final void close() {
		progressDialog.dispose();
	}
}
