package com.syrolia.rpm.debuglog;

/**
 * Interface that receives events from the lower (non-UI) layers
 */
public interface LogListener {

    /**
     * Displays the log window to the user.
     */
    public void show();

    /**
     * Indicates that the log service could not be found.
     * In response, the UI shows an alert dialog.
     */
    public void showServiceNotFound();

    /**
     * Logs a message to the panics tab.
     */
    public void log(String entry);

    /**
     * Appends data to the log tab with the given title.
     */
    public void appendToTab(String title, String data);

    /**
     * Closes the log window.
     */
    public void close();
}
