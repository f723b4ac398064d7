package com.syrolia.rpm.debuglog.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This Action handles items being either typed or chosen from the combo box.
 */
final class ComboActionListener implements ActionListener {

    /**
     * Container for the combo box.
     */
    private DebugLogWindow window;

    /**
     * Constructs a new action, sets the parent window.
     */
    ComboActionListener(DebugLogWindow window) {
        this.window = window;
    }

    /**
     * Reacts to selections in the log entry field by selecting the tab of
     * the selected log. If no open tab matches, a new one is started via the
     * DebugLogWindow.startTab method.
     */
    public void actionPerformed(ActionEvent ae) {
        // The selection may be typed text, because the combo box is editable.
        String file = (String) window.logHistory.getSelectedItem();

        if (file != null && file.length() > 0) {
            LogTabbedPane tabpane = window.tabs;
            int tab = 0;

            for (; tab < tabpane.getTabCount(); tab++) {
                if (file.equals(((LogTab) tabpane.getComponent(tab)).getTitle())) {
                    break;
                }
            }
            // The loop ends at getTabCount when nothing matches, and that is mapped to -1.
            tab = tab < tabpane.getTabCount() ? tab : -1;

            //found tab, display in UI
            if (tab != -1) {
                window.tabs.setSelectedIndex(tab);
            } //no tab found, start a new query and create the UI log tab
            else {
                // An unknown name sends a new request and opens a new tab.
                window.startTab(file);
            }
        }
    }
}
