package com.syrolia.rpm.debuglog.ui;

import javax.swing.JPanel;

/**
 * Superclass for the panics and log file tabs.
 */
public abstract class LogTab extends JPanel {

    /**
     * The title is used to match incoming data and combo box names to tabs.
     */
    public abstract String getTitle();

    public abstract void clear();

    /**
     * Closes the tab and its stream (if existing)
     */
    public abstract void close();

    /**
     * Logs a piece of text; ignored by default.
     */
    public void log(String entry) {
    }
}
