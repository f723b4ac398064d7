/*
 * Logs in after the server's ReadyMessage: entry sends a key-value request of type Service with
 * the configured username and credentials. A ConnectAckMessage reports event 1 and moves on to
 * opening the data channel; a DisconnectMessage reports event 2 and moves to the closed state.
 */
package com.syrolia.rsf.client.service;

import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.serial.ConnectAckMessage;
import com.syrolia.rsf.serial.DisconnectMessage;
import com.syrolia.rsf.serial.KeyValueRequest;

class ServiceProtocol$ConnectedState extends ProtocolState {
	private ServiceProtocol protocol;

	ServiceProtocol$ConnectedState(ServiceProtocol protocol) {
		this.protocol = protocol;
	}

	@Override
	public final void onEnter(Message message) {
		KeyValueRequest kvReq = new KeyValueRequest();
		kvReq.put("Type", "Service");
		kvReq.put("Identity", this.protocol.config.client.username);
		kvReq.put("Password", this.protocol.config.client.credentials.toString());

		this.protocol.connection.send(kvReq);
	}

	@Override
	public final void onMessage(Message message) {
		if (message instanceof ConnectAckMessage) {
			this.protocol.listener.onEvent(new Event(1));
			// The opening state builds its request from the config, so no message is passed to it.
			this.protocol.changeState(new ServiceProtocol$ChannelOpeningState(this.protocol), null);
		} else if (message instanceof DisconnectMessage) {
			this.protocol.listener.onEvent(new Event(2));
			this.protocol.onDisconnect();
		}
	}
}
