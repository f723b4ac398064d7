package com.syrolia.rpm.debuglog.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the window's close button to DebugLogWindow.close so the service and tab files are
 * released.
 */
final class WindowCloseListener extends WindowAdapter {

    /**
     * Parent window that contains the adapter.
     */
    private DebugLogWindow window;

    /**
     * Constructs a new window adapter instance.
     */
    WindowCloseListener(DebugLogWindow window) {
        super();
        this.window = window;
    }

    /**
     * Closes the log window.
     */
    @Override
    public void windowClosing(WindowEvent we) {
        window.close();
    }
}
