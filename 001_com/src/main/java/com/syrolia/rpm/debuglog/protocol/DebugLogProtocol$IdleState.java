package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

/**
 * The protocol is waiting for events from the remote side.
 */
class DebugLogProtocol$IdleState extends ProtocolState {
    private DebugLogProtocol owner;
    
    /**
     * Creates a new {@link DebugLogProtocol$IdleState}.
     * 
     * @param owner     The {@link DebugLogProtocol} that owns the state.
     */
    DebugLogProtocol$IdleState(DebugLogProtocol owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public final void onMessage(Message pdu) {
        // Only log content and log entries are forwarded to the listener. Any other PDU arriving
        // while idle, including a heartbeat, is logged as an error and dropped.
        if (pdu instanceof LogData) {
            LogData logData = (LogData)pdu;
            owner.listener.onLogData(logData.getLogData());
        } else if (pdu instanceof LogEntry) {
            LogEntry logEntry = (LogEntry)pdu;
            owner.listener.onLogEntry(
                logEntry.getLogName(), logEntry.getMessage());
        } else {
            Log.severe("Unknown PDU: " + pdu);
        }
    }
}
