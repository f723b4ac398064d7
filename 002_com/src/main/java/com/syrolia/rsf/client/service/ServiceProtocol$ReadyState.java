/*
 * First state after connecting: only a ReadyMessage is acted on, moving to the connected state and
 * being passed on as that state's entry message.
 */
package com.syrolia.rsf.client.service;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.serial.ReadyMessage;

class ServiceProtocol$ReadyState extends ProtocolState {
	private ServiceProtocol protocol;

	ServiceProtocol$ReadyState(ServiceProtocol protocol) {
		this.protocol = protocol;
	}

	@Override
	public final void onMessage(Message message) {
		if (message instanceof ReadyMessage) {
			this.protocol.changeState(new ServiceProtocol$ConnectedState(this.protocol), message);
		}
	}
}
