package com.syrolia.rsf.client.registry;

import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.serial.CloseRequest;

/**
 * State is entered on disconnection. A close request is sent to the server
 * and the handler is notified, which closes the client.
 */
class RegistryProtocol$ClosedState extends ProtocolState {

	/**
	 * Reference to RegistryProtocol.
	 */
	private RegistryProtocol protocol;
	
	/**
	 * Default constructor
	 * @param protocol Reference to RegistryProtocol
	 */
	RegistryProtocol$ClosedState(RegistryProtocol protocol) {
		super();
		this.protocol = protocol;
	}
	
	/**
	 * When changing state to this state, we send to server
	 * CloseRequest message and then dispatch the event that
	 * closes the client.
	 * @param parsedMessage Message that triggered change state (null)
	 */
	@Override
	public final void onEnter(Message parsedMessage) {
		// send message to connection
		CloseRequest closeRequest = new CloseRequest();
		// The close request must be sent before the event is dispatched. Event 4 makes the handler
		// close the client, which would leave no connection to send on.
		protocol.connection.send(closeRequest);
		
		protocol.handler.dispatchEvent(new Event(4));
	}
}
