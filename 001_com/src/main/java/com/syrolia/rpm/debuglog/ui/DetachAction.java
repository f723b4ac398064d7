package com.syrolia.rpm.debuglog.ui;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This action removes the selected tab, closes it and sends its name
 * to the core logger.
 */
final class DetachAction extends AbstractAction {

    /**
     * Parent window that contains the action.
     */
    private DebugLogWindow window;

    /**
     * Constructs a new detach action instance and sets its properties.
     */
    DetachAction(DebugLogWindow window) {
        super();
        this.window = window;
        URL url;

        url = getClass().getResource("/graphics/application_delete.png");
        putValue("SmallIcon", new ImageIcon(url));
        putValue("ShortDescription", window.bundle.getString("log.detach.desc"));

        // Starts disabled, so that it is not used with no tab selected.
        setEnabled(false);
    }

    /**
     * Handles the action event by:
     * 1. Removing the selected tab from its parent tabpane.
     * 2. Closing the tab.
     * 3. Sending the tab's log name to the core logger.
     */
    public void actionPerformed(ActionEvent ae) {
        int selected;
        String tab;

        LogTabbedPane tabpane = window.tabs;

        // A selected index of -1 would make getComponentAt throw, so this relies on the action
        // being disabled when nothing is selected.
        selected = tabpane.getSelectedIndex();
        LogTab logTab = (LogTab) tabpane.getComponentAt(selected);
        tabpane.remove(logTab);
        // The tab is closed before notifying the service, so its file is released even if the
        // request fails.
        logTab.close();

        tab = logTab.getTitle();
        try {
            //send the request to the core logger
            window.debugLog.stopFileLog(tab);
        } catch (IOException ioe) {
            String text = MessageFormat.format(window.bundle.getString("log.stop.err.msg"), tab);
            String title = window.bundle.getString("log.stop.err.title");
            JOptionPane.showMessageDialog(window, text, title, JOptionPane.ERROR_MESSAGE);
        }
    }
}
