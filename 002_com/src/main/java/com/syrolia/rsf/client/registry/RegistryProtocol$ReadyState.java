package com.syrolia.rsf.client.registry;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.serial.ReadyMessage;

/**
 * In READY state, client waits for ReadyMessage to be received from
 * server and then goes to CONNECTED state.
 */
class RegistryProtocol$ReadyState extends ProtocolState {

	private RegistryProtocol protocol;
	
	RegistryProtocol$ReadyState(RegistryProtocol protocol) {
		super();
		this.protocol = protocol;
	}
	
	@Override
	public final void onMessage(Message parsedMessage) {
		// Only ReadyMessage causes a transition, and any other message is ignored. The message is
		// passed on to the connected state's onEnter.
		if (parsedMessage instanceof ReadyMessage) {
			protocol.changeState(new RegistryProtocol$ConnectedState(protocol), parsedMessage);
		}
	}
}
