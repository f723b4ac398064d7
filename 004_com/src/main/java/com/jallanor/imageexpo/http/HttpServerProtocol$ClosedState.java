/*
 * Protocol state entered once the connection is closed; entering it passes event code 4 to the
 * owning protocol's connection and does nothing else.
 */
package com.jallanor.imageexpo.http;

import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

/**
 * Protocol state after the connection has been closed.
 */
class HttpServerProtocol$ClosedState extends ProtocolState {
	
	private HttpServerProtocol protocol;
	
	HttpServerProtocol$ClosedState(HttpServerProtocol protocol) {
		
		this.protocol = protocol;
	}
	
	@Override
	public final void onEnter(Message message) {
		
		protocol.connection.handle(new Event(4));
	}
}
