package com.syrolia.rpm.debuglog.ui;

import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Receives events from the lower (non-UI) layers
 */
final class WindowLogListener implements com.syrolia.rpm.debuglog.LogListener {

    private DebugLogWindow window;

    WindowLogListener(DebugLogWindow window) {
        this.window = window;
    }

    /**
     * Shows the Log window to the user.
     */
    @Override
    public void show() {
        window.setVisible(true);
    }

    /**
     * Indicates that the log service could not be found.
     * In response, the UI shows an alert dialog.
     */
    @Override
    public void showServiceNotFound() {
        String title = window.bundle.getString("service.not.found.title");
        String msg = window.bundle.getString("service.not.found.msg");
        JOptionPane.showMessageDialog(window, msg, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Appends data to the log tab whose title matches the given name.
     */
    @Override
    public void appendToTab(String title, String data) {
        int count;
        LogTabbedPane tabpane = window.tabs;

        // The first tab whose title equals the file name gets the data. If none matches, the data
        // is discarded.
        for (count = 0; count < tabpane.getTabCount(); count++) {

            //retrieve the tab bound to this component
            LogTab current = (LogTab) tabpane.getComponent(count);

            if (title.equals(current.getTitle())) {
                current.log(data);
                break;
            }
        }
    }

    /**
     * Logs a message to the panics tab. Prepends the current date and time.
     */
    @Override
    public void log(String entry) {
        // The current time is stamped on receipt, not when the event occurred.
        window.panicTab.appendEntry(new Date(), entry);
    }

    @Override
    public void close() {
        window.close();
    }
}
