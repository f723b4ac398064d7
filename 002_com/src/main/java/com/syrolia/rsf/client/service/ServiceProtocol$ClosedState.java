/*
 * Entered on disconnect; entry reports event 4, which ServiceEventListener forwards to the
 * dispatcher and answers by closing the client.
 */
package com.syrolia.rsf.client.service;

import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

class ServiceProtocol$ClosedState extends ProtocolState {
	private ServiceProtocol protocol;

	ServiceProtocol$ClosedState(ServiceProtocol protocol) {
		this.protocol = protocol;
	}

	@Override
	public final void onEnter(Message message) {
		this.protocol.listener.onEvent(new Event(4));
	}
}
