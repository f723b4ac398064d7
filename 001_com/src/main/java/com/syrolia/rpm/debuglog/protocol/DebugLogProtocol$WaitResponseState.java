package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.client.service.Pdu;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.TimeoutScheduler;
import com.syrolia.rsf.core.ProtocolState;

/**
 * The protocol has sent a request and is waiting for a response.
 */
class DebugLogProtocol$WaitResponseState extends ProtocolState {
    private DebugLogProtocol owner;
    Pdu response;
    
    /**
     * Creates a new {@link DebugLogProtocol$WaitResponseState}.
     * 
     * @param owner     The {@link DebugLogProtocol} that owns the state.
     */
    DebugLogProtocol$WaitResponseState(DebugLogProtocol owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public final void onEnter(Message pdu) {
        // The thread that makes the request sends it and then blocks in awaitResponse until onExit
        // or the timer signals.
        owner.connection.send(pdu);
        
        // The timeout flag is reset before the timer starts, so a timeout left over from an
        // earlier request cannot fail this one.
        owner.timedOut = false;
        TimeoutScheduler.schedule(owner.timer, 5000);
        owner.awaitResponse();
    }

    /** {@inheritDoc} */
    @Override
    public final void onMessage(Message pdu) {
        // Log content and entries pushed by the phone go to the listener as in idle, and the wait
        // goes on. Any other PDU counts as the response, an ErrorResponse included. The caller
        // inspects it after waking.
        if (pdu instanceof LogData || pdu instanceof LogEntry) {
            owner.idleState.onMessage(pdu);
            return;
        }
        response = (Pdu) pdu;
        owner.changeState(owner.idleState, null);
    }

    /** {@inheritDoc} */
    @Override
    public final void onExit() {
        // Stopping the timer before signalling keeps a late tick from marking the next request as
        // timed out.
        TimeoutScheduler.cancel(owner.timer);
        owner.signalResponse();
    }
}
