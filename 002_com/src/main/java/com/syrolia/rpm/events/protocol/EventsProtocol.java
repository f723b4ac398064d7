/*
 * Reads event messages from a stream through a registry holding one EventMessage prototype.
 * Connect and disconnect switch between an open state and a closed state, and only the open state
 * forwards messages to the listener.
 */
package com.syrolia.rpm.events.protocol;

import com.syrolia.rsf.client.service.PduRegistry;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Protocol;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Protocol handler that reads event messages and forwards them to a listener.
 */
public final class EventsProtocol extends Protocol {
    ProtocolListener   listener;

    private PduRegistry messageFactory;
    
    public EventsProtocol(ProtocolListener aListener) {
        this.listener = aListener;

        messageFactory = new PduRegistry();
        messageFactory.register(new EventMessage());
    }
   
    @Override
    public Message readMessage(DataInputStream in) throws IOException {
        return messageFactory.read(in);
    }

    /**
     * A new state object is created on every transition, so no state carries over across
     * reconnects.
     */
    public void onDisconnect()  { changeState(new EventsProtocol$ClosedState(this), null); }
    public void onConnect()     { changeState(new EventsProtocol$OpenState(this), null); }
}
