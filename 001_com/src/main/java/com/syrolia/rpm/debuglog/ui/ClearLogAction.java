/*
 * Clears the log in the selected tab when the toolbar button, built with an icon and a localized
 * tooltip, is pressed. It first empties the tab's contents, then passes the tab title to the
 * window's debugLog as the log name to clear. A failure there is shown to the user in an error
 * dialog.
 */
package com.syrolia.rpm.debuglog.ui;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * The action to clear the current log.
 */
final class ClearLogAction extends AbstractAction {
    private DebugLogWindow window;
    
    /**
     * Creates a new {@link ClearLogAction}.
     * 
     * @param window    The owning {@link DebugLogWindow}.
     */
    ClearLogAction(DebugLogWindow window) {
        super();
        
        this.window = window;
        
        URL imageURL = 
            getClass().getResource("/graphics/application_edit.png");
        putValue(SMALL_ICON, new ImageIcon(imageURL));
        putValue(SHORT_DESCRIPTION, window.bundle.getString("log.clear.desc"));
    }

    /** {@inheritDoc} */
    public final void actionPerformed(ActionEvent event) {
        LogTab logTab = (LogTab)window.tabs.getComponentAt(
            window.tabs.getSelectedIndex());
        logTab.clear();
        
        logTab = (LogTab)window.tabs.getComponentAt(
            window.tabs.getSelectedIndex());
        String logName = logTab.getTitle();
        
        // The panics tab is only cleared on screen. The match is against the localized title from
        // the bundle, so any log titled with that same text is skipped as well.
        if (!logName.equals(window.bundle.getString("log.tab.panics"))) {
            try {
                window.debugLog.clearFileLog(logName);
            } catch (IOException e) {
                // The log name fills the {0} placeholder of the bundle pattern.
                String msg = 
                    MessageFormat.format(
                        window.bundle.getString("log.clear.err.msg"), logName);
                JOptionPane.showMessageDialog(window, msg,
                    window.bundle.getString("log.clear.err.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        } 
    }
}
