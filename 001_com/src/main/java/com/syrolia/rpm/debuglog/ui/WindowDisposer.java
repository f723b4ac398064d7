package com.syrolia.rpm.debuglog.ui;

/*
 * Window close delegate. Disposes the log window.
 */
final class WindowDisposer implements Runnable {

    /**
     * Runs later on the event thread.
     */
    private DebugLogWindow window;

    WindowDisposer(DebugLogWindow window) {
        this.window = window;
    }

    public void run() {
        // Runs after close has stopped the service and closed the tabs.
        window.dispose();
    }
}
