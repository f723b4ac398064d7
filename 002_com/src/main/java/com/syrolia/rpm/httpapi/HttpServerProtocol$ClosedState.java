/*
 * State entered on disconnect; on entry it sends an Event of type 4 to the connection's event
 * handler, and it adds no message handling of its own.
 */
package com.syrolia.rpm.httpapi;

import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

class HttpServerProtocol$ClosedState extends ProtocolState {

    private HttpServerProtocol server;

    HttpServerProtocol$ClosedState(HttpServerProtocol server) {
        this.server = server;
    }

    @Override
    public void onEnter(Message aData) {
        // notify the connection handler
        server.connection.handle(new Event(4));
    }
}
