/*
 * Runnable wrapper that disposes the given MainFrame when it runs.
 */
package com.syrolia.rpm.ftp.dialogs;

final class DisposeTask implements Runnable {

	private MainFrame dialog;

	DisposeTask(MainFrame dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.dispose();
	}
}
