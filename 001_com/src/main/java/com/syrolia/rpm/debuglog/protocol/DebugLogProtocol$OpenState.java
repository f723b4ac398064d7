package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

/**
 * The state entered when the protocol is opened; notifies the listener
 * and moves on to the idle state.
 */
class DebugLogProtocol$OpenState extends ProtocolState {
    private DebugLogProtocol owner;
    
    /**
     * Creates a new {@link DebugLogProtocol$OpenState}.
     * 
     * @param owner     The {@link DebugLogProtocol} that owns the state.
     */
    DebugLogProtocol$OpenState(DebugLogProtocol owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public final void onEnter(Message pdu) {
        // The listener hears about the open before the move to idle, and only in idle are requests
        // accepted.
        owner.listener.onOpen();
        owner.changeState(owner.idleState, null);
    }
}
