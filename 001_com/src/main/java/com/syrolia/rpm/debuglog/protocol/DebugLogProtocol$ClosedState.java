package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

/**
 * The protocol is in the closed state.
 */
class DebugLogProtocol$ClosedState extends ProtocolState {
    private DebugLogProtocol owner;
    
    /**
     * Creates a new {@link DebugLogProtocol$ClosedState}.
     * 
     * @param owner     The {@link DebugLogProtocol} that owns the state.
     */
    DebugLogProtocol$ClosedState(DebugLogProtocol owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public final void onEnter(Message pdu) {
        // Closing only notifies the listener. No state change follows.
        owner.listener.onClose();
    }
}
