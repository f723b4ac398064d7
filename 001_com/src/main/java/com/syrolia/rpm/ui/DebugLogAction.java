/*
 * Shows the debug log window for the phone open in the main frame, and keeps it in step with that
 * frame. The constructor ties this action's enabled state to the screenshot action's "enabled"
 * property. Disabling the action also closes an open log window. Each time the action fires, it
 * either opens a new window or brings the existing visible one to the front.
 */
package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import com.syrolia.rpm.debuglog.ui.DebugLogWindow;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;

/**
 * Action to open window for debug log files.
 */
final class DebugLogAction extends AbstractAction {
    /**
     * Window from the last successful open; null until the action first fires, and replaced only
     * once it reports itself closed.
     */
    private DebugLogWindow debugLogWindow;
    private MainFrame frame;

    DebugLogAction(MainFrame frame) {
	super(Messages.getString("menu.tools.debuglog"));
	this.frame = frame;
	putValue("IMAGE", ImageCache.getImage("action_debuglog.png"));
	// Enabled while a phone is open, as the screenshot action is.
	frame.screenshotAction.addPropertyChangeListener(e -> {
	    // The listener receives every property change of the screenshot action, such as its name
	    // or icon, and only "enabled" carries a Boolean value.
	    if ("enabled".equals(e.getPropertyName()))
		setEnabled(((Boolean) e.getNewValue()).booleanValue());
	});
    }

    @Override
    public final void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	// Losing the enabled state closes a log window that is still open, so it never outlives the
	// phone session it belongs to.
	if (!enabled && debugLogWindow != null && !debugLogWindow.isClosed())
	    debugLogWindow.close();
    }

    public final void actionPerformed(ActionEvent e) {
	// A window that exists, is not closed and is not visible falls through both branches, and
	// nothing happens.
	if (debugLogWindow == null || debugLogWindow.isClosed()) {
	    // open debug log window
	    try {
		debugLogWindow = new DebugLogWindow(frame.getIconImage());
		debugLogWindow.open(new File(Config.getWorkFolder()),
			frame.model.getAddress(), frame.model.getServer(),
			frame.model.getServer().getUniqueId().intValue());
	    } catch (IOException e1) {
		// The window field is assigned before open() runs, so after a failed open it still holds
		// that window, which is checked again on the next click.
		frame.showMessage(Messages.getString("conn.failed.title"),
			Messages.getString("conn.failed.debug"));
	    }
	} else if (debugLogWindow.isVisible()) {
	    // bring existing window to front
	    debugLogWindow.toFront();
	    // Restores the window if it is minimised, because toFront alone does not un-minimise it.
	    debugLogWindow.setExtendedState(JFrame.NORMAL);
	}
    }
}
