package com.syrolia.rpm.screenaccess;

/**
 * Listener for file transfer progress.
 */
public interface ProgressListener {
    /**
     * Listeners reach the install protocol through ScreenAccess.install.
     */
    void onProgress(double percent);
    void onError(String msg);
    void onComplete();
}
