package com.jallanor.imageexpo.http;

import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Protocol;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * HTTP server protocol instance.
 * Reads HTTP requests from a connection.
 */
public final class HttpServerProtocol extends Protocol {
	EventHandler connection;


	public HttpServerProtocol(EventHandler connection) {
		this.connection = connection;
	}


	/**
	 * Reads the next HTTP request from the stream.
	 */
	@Override
	public final Message readMessage(DataInputStream is) throws IOException {
		// A new request object per message, so parsed state never carries over between requests on
		// one connection.
		HttpRequest msg = new HttpRequest();
		msg.read(is);
		return msg;
	}


	public final void onConnect() {
		// Every new connection starts in the ready state.
		this.changeState(new HttpServerProtocol$ReadyState(this), null);
	}


	public final void onDisconnect() {
		// Disconnecting always moves to the closed state, whatever the current state.
		this.changeState(new HttpServerProtocol$ClosedState(this), null);
	}

}
