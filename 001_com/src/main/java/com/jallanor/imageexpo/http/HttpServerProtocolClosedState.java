package com.jallanor.imageexpo.http;

import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

/**
 * HTTP protocol closed state.
 */
class HttpServerProtocolClosedState extends ProtocolState {
    /**
     * Associated protocol.
     */
    private HttpServerProtocol protocol;

    /**
     * Ctor.
     *
     * @param argProtocol HTTP protocol
     */
    HttpServerProtocolClosedState(final HttpServerProtocol argProtocol) {
        super();
        this.protocol = argProtocol;
    }

    @Override
    public void onEnter(final Message message) {
        // Entering this state only sends a connection event to the endpoint. Unlike the ready
        // state, it starts no timeout.
        protocol.connection.handle(new Event(4));
    }
}
