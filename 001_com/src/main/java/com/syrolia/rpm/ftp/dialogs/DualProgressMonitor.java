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
	 * Adds one file to the file bar's maximum, for files found after resetProgress.
	 */
	public final void extendTask() {
		BoundedRangeModel fileProgressModel = progressDialog.getFileProgressModel();
		fileProgressModel.setMaximum(fileProgressModel.getMaximum() + 1);
	}

	/**
	 * Both bars start at 0 out of fileCount; startSubtask later rescales the total bar for each
	 * file.
	 */
	public final void resetProgress(int fileCount) {
		BoundedRangeModel fileProgressModel = progressDialog.getFileProgressModel();
		fileProgressModel.setMinimum(0);
		fileProgressModel.setMaximum(fileCount);
		fileProgressModel.setValue(0);

		BoundedRangeModel totalProgressModel = progressDialog.getTotalProgressModel();
		totalProgressModel.setMinimum(0);
		totalProgressModel.setMaximum(fileCount);
		totalProgressModel.setValue(0);

		progressDialog.showDialog();
	}

	@Override
	public final void startSubtask(int length, String name) {
		BoundedRangeModel taskModel = progressDialog.getTotalProgressModel();
		taskModel.setMinimum(0);
		taskModel.setMaximum(length);
		taskModel.setValue(0);
		progressDialog.setStatus(name);
	}

	@Override
	public final void advance() {
		BoundedRangeModel taskModel = progressDialog.getTotalProgressModel();
		taskModel.setValue(taskModel.getValue() + 1);
	}

	@Override
	public final void completeSubtask() {
		BoundedRangeModel taskModel = progressDialog.getTotalProgressModel();
		taskModel.setValue(taskModel.getMaximum());
		BoundedRangeModel fileModel = progressDialog.getFileProgressModel();
		fileModel.setValue(fileModel.getValue() + 1);
	}

	@Override
	public final void close() {
		progressDialog.dispose();
	}

	public final void setTitle(String title) {
		progressDialog.setTitle(title);
	}
}
