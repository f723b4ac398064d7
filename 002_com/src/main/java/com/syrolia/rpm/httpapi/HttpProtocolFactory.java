/*
 * Creates an HttpServerProtocol for each connection, bound to that connection's event handler and
 * to the server's UI; the local flag is ignored.
 */
package com.syrolia.rpm.httpapi;

import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.ProtocolFactory;
import com.syrolia.rsf.core.ProtocolHandler;

final class HttpProtocolFactory implements ProtocolFactory {
    private HttpServer  server;

    HttpProtocolFactory(HttpServer server) {
        this.server = server;
    }

    public ProtocolHandler create(boolean local, EventHandler connection) {
        return new HttpServerProtocol(connection, server.ui);
    }
}
