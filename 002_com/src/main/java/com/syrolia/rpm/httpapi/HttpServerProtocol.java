/*
 * Server side of one HTTP connection: readMessage parses one complete HttpRequest from the stream
 * per call. Connect and disconnect switch between a ready state, which answers requests through
 * the UI, and a closed state, which notifies the connection handler.
 */
package com.syrolia.rpm.httpapi;

import com.syrolia.rpm.ui.ApiMainWindow;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Protocol;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The HTTP protocol handler implements a state machine of requests and responses
 */
public final class HttpServerProtocol extends Protocol {

    EventHandler     connection;
    ApiMainWindow   ui;

    public HttpServerProtocol(EventHandler aConnection, ApiMainWindow aUI) {
        this.connection = aConnection;
        this.ui = aUI;
    }

    @Override
    public Message readMessage(DataInputStream in) throws IOException {
        HttpRequest req = new HttpRequest();
        req.read(in);
        return req;
    }

    public void onConnect() {
        changeState(new HttpServerProtocol$ReadyState(this), null);
    }

    public void onDisconnect() {
        changeState(new HttpServerProtocol$ClosedState(this), null);
    }
}
