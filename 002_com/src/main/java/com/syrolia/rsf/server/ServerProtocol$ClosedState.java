/*
 * Final protocol state; entering it only passes an Event of type 4 to the owning protocol's
 * listener so it can react to the closed connection.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

/**
 * State entered when the connection is closed.
 */
class ServerProtocol$ClosedState extends ProtocolState {
	private ServerProtocol protocol;
	
	ServerProtocol$ClosedState(ServerProtocol protocol) {
		this.protocol = protocol;
	}
	
	@Override
	public final void onEnter(Message msg)
	{
		protocol.listener.handle(new Event(4));
	}
}
