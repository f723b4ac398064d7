/*
 * Protocol state entered on disconnect; on entry it does nothing, and it keeps a reference to its
 * protocol.
 */
package com.syrolia.rpm.events.protocol;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

class EventsProtocol$ClosedState extends ProtocolState {

    private EventsProtocol protocol;

    EventsProtocol$ClosedState(EventsProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void onEnter(Message aData) {
    }
}
