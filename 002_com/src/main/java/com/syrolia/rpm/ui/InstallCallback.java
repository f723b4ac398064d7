/*
 * Runs one install through the model's screen access and turns its asynchronous callbacks into a
 * blocking yes or no result. install disables the install action, shows the progress bar and then
 * waits on this object until onComplete or onError sets done. onProgress forwards progress values
 * to the window.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.screenaccess.ProgressListener;

final class InstallCallback implements ProgressListener {
	private ApiMainWindow window;
	private String errorMessage;
	private boolean success;
	private boolean done;

	InstallCallback(ApiMainWindow window) {
		this.window = window;
		success = true;
		errorMessage = ""; //$NON-NLS-1$
	}
	
	final String getErrorMessage() {
		return errorMessage;
	}
	
	final synchronized boolean install(byte[] fileData, String filename) {
		window.installAction.setEnabled(false);
		window.showProgressBar();
		try {
			// wait releases this object's lock, so the callbacks can enter their synchronized
			// methods from another thread. A callback made on this same thread before install
			// returns sets done first, so the loop never waits.
			window.model.getScreenAccess().install(fileData, filename, this);
			while (!done) wait();
		} catch (Exception ex) {
			// Any exception, including an interrupted wait, counts as a failure, and its message
			// becomes the error text.
			success = false;
			errorMessage = ex.getMessage();
		}
		window.hideProgressBar();
		window.installAction.setEnabled(true);
		return success;
	}
	
	@Override
	public synchronized void onComplete() {
		success = true;
		done = true;
		notifyAll();
	}
	@Override
	public synchronized void onError(String message) {
		success = false;
		this.errorMessage = message;
		done = true;
		notifyAll();
	}
	@Override
	public void onProgress(double progress) {
		window.setProgress(progress);
	}
}
