package com.syrolia.rpm.debuglog;

/**
 * Converts protocol events to events used by the log window.
 */
final class ProtocolLogAdapter implements com.syrolia.rpm.debuglog.protocol.DebugLogListener {

    /**
     * Logger instance that receives incoming protocol events.
     */
    private DebugLog owner;

    /**
     * Constructs a new protocol log adapter, sets the parent logger.
     */
    ProtocolLogAdapter(DebugLog owner) {
        this.owner = owner;
    }

    /**
     * Shows the log window.
     */
    @Override
    public void onOpen() {
        // All callbacks go through owner.listener, which DebugLog sets in its constructor before
        // any events can arrive.
        owner.listener.show();
    }

    /**
     * Passes data received for the given log file to its tab.
     */
    @Override
    public void onLogEntry(String file, String content) {
        // The file name selects the target tab by title. Data for a file with no open tab is
        // dropped by the listener.
        owner.listener.appendToTab(file, content);
    }

    /**
     * Passes a received message to the panics tab.
     */
    @Override
    public void onLogData(String data) {
        owner.listener.log(data);
    }

    /**
     * Indicates that the log service connection has closed.
     */
    @Override
    public void onClose() {
        owner.listener.close();
    }
}
