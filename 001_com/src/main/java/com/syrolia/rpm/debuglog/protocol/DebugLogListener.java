package com.syrolia.rpm.debuglog.protocol;

/**
 * Receives the events of a {@link DebugLogProtocol}.
 */
public interface DebugLogListener {

    /**
     * Notifies the listener that the link with the remote side has
     * been opened.
     */
    void onOpen();
    
    /**
     * Notifies the listener that the specified entry is to be appended
     * to the selected log.
     * 
     * @param logName   The name of the log to append the entry to.
     * @param message   The message.
     */
    void onLogEntry(String logName, String message);

    /**
     * Notifies the listener that the content of a log has been received.
     * 
     * @param logData                   The content of the log.
     */
    void onLogData(String logData);

    /**
     * Notifies the listener that the link with the remote side has
     * been closed.
     */
    void onClose();
}
