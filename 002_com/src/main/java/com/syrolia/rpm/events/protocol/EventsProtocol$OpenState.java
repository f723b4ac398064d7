/*
 * Protocol state while connected: each EventMessage goes to the protocol's listener, with its kind
 * as the type and its sequence as the index.
 */
package com.syrolia.rpm.events.protocol;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

class EventsProtocol$OpenState extends ProtocolState {

    private EventsProtocol protocol;

    EventsProtocol$OpenState(EventsProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void onEnter(Message aData) {
    }

    @Override
    public void onMessage(Message aData) {
        if (aData instanceof EventMessage) {
            EventMessage message = (EventMessage) aData;
            // 1: single value payload, 2: coordinates payload
            if (message.getPayloadKind() == 1) {
                protocol.listener.onEvent(message.getKind(), message.getSequence(), message.getValue());
            }
            else if (message.getPayloadKind() == 2) {
                protocol.listener.onEventExtended(message.getKind(), message.getSequence(), message.getX(), message.getY());
            }
        }
    }
}
