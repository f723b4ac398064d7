/*
 * Drives a two-bar ProgressDialog for multi-file transfers through the FtpSession callbacks.
 * resetProgress sizes both bars and shows the dialog. Each file then goes through startSubtask,
 * any number of advance steps, and completeSubtask, and close disposes the dialog. The total bar
 * counts finished files, while the file bar counts steps within the current file.
 */
package com.syrolia.rpm.ftp.dialogs;

import com.syrolia.rpm.ftp.FtpSession;
import com.syrolia.rpm.ftp.ui.ProgressDialog;

import javax.swing.Action;
import javax.swing.BoundedRangeModel;
import javax.swing.JFrame;

public final class DualProgressMonitor implements FtpSession {

	private ProgressDialog progressDialog;

	public DualProgressMonitor(JFrame parent, Action abortAction) {
		this.progressDialog = new ProgressDialog(parent, abortAction);
	}

	/**
	 * Adds one file to the total bar's maximum, for files found after resetProgress.
	 */
	public final void extendTask() {
		BoundedRangeModel totalProgressModel = progressDialog.getTotalProgressModel();
		// Example: after resetProgress(3), one call raises the total maximum to 4, so three
		// completed files show as 3 of 4.
		totalProgressModel.setMaximum(totalProgressModel.getMaximum() + 1);
	}

	/**
	 * Both bars start at 0 out of fileCount; startSubtask later rescales the file bar for each
	 * file.
	 */
	public final void resetProgress(int fileCount) {
		BoundedRangeModel totalProgressModel = progressDialog.getTotalProgressModel();
		totalProgressModel.setMinimum(0);
		totalProgressModel.setMaximum(fileCount);
		totalProgressModel.setValue(0);

		BoundedRangeModel fileProgressModel = progressDialog.getFileProgressModel();
		fileProgressModel.setMinimum(0);
		fileProgressModel.setMaximum(fileCount);
		fileProgressModel.setValue(0);

		progressDialog.showDialog();
	}

	@Override
	public final void startSubtask(int length, String name) {
		BoundedRangeModel taskModel = progressDialog.getFileProgressModel();
		taskModel.setMinimum(0);
		taskModel.setMaximum(length);
		taskModel.setValue(0);
		progressDialog.setStatus(name);
	}

	@Override
	public final void advance() {
		BoundedRangeModel taskModel = progressDialog.getFileProgressModel();
		// Only the file bar moves here; the total bar changes only in completeSubtask.
		taskModel.setValue(taskModel.getValue() + 1);
	}

	@Override
	public final void completeSubtask() {
		BoundedRangeModel taskModel = progressDialog.getFileProgressModel();
		// Fills the file bar even if fewer advance calls arrived than the length given, then
		// counts one finished file on the total bar.
		taskModel.setValue(taskModel.getMaximum());
		BoundedRangeModel totalModel = progressDialog.getTotalProgressModel();
		totalModel.setValue(totalModel.getValue() + 1);
	}

	@Override
	public final void close() {
		progressDialog.dispose();
	}

	public final void setTitle(String title) {
		progressDialog.setTitle(title);
	}
}
