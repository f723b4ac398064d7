/*
 * State for a live HTTP connection. On entry it sends Event 3 to the connection handler and arms a
 * 10-second idle timeout. Each request resets the timeout to five minutes and is answered through
 * the UI, and expiry moves the protocol to its closed state.
 */
package com.syrolia.rpm.httpapi;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.core.TimeoutScheduler;
import com.syrolia.rsf.core.Timeoutable;

class HttpServerProtocol$ReadyState extends ProtocolState implements Timeoutable {

    private HttpServerProtocol server;

    HttpServerProtocol$ReadyState(HttpServerProtocol server) {
        this.server = server;
    }

    @Override
    public void onEnter(Message aData) {
        // notify the connection handler
        server.connection.handle(new Event(3));
        TimeoutScheduler.schedule(this, 10000L);
    }

    @Override
    public void onExit() {
        // Cancelling on exit stops a pending timeout from disconnecting a protocol that has
        // already left this state.
        TimeoutScheduler.cancel(this);
    }

    @Override
    public void onMessage(Message aData) {
        TimeoutScheduler.schedule(this, 300000L); // 5 min...
        HttpRequest req = (HttpRequest) aData;
        System.out.println(req.toString());
        HttpResponse resp = server.ui.handleRequest(req);
        System.out.println(resp.toString());
        ((com.syrolia.rsf.core.Protocol) server).connection.send(resp);
    }

    public void onTimeout() {
        Log.info("HTTP connection timeout, closing");
        server.onDisconnect();
    }
}
