package com.syrolia.rsf.client.registry;

import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.serial.ConnectAckMessage;
import com.syrolia.rsf.serial.DisconnectMessage;
import com.syrolia.rsf.serial.KeyValueRequest;

/**
 * After connecting socket, send connect message to server.
 * Wait for the connect acknowledgement and go to open state. 
 */
class RegistryProtocol$ConnectedState extends ProtocolState {

	/**
	 * Reference to RegistryProtocol.
	 */
	private RegistryProtocol protocol;
	
	/**
	 * Default constructor
	 * @param protocol Reference to RegistryProtocol
	 */
	RegistryProtocol$ConnectedState(RegistryProtocol protocol) {
		super();
		this.protocol = protocol;
	}
	
	/**
	 * When going to connected state, send parameters to server.
	 * @param parsedMessage The previously parsed command from input stream.
	 */
	@Override
	public final void onEnter(Message parsedMessage) {
		// The handshake fields come from connectOptions, so setConnectOptions must have been
		// called before connecting.
		KeyValueRequest connect = new KeyValueRequest();
		connect.put("Type", "Registry");
		connect.put("Identity", protocol.connectOptions.client.username);
		// The password value is the string form of the credentials object.
		connect.put("Password", protocol.connectOptions.client.credentials.toString());
		connect.put("FetchImages", "" + protocol.connectOptions.fetchImages);
		
		// send message to connection
		protocol.connection.send(connect);
	}
	
	/**
	 * If we receive ConnectAckMessage then we go to OPEN state.
	 */
	@Override
	public final void onMessage(Message parsedMessage) {
		if (parsedMessage instanceof ConnectAckMessage) {
			// The state is switched before event 1 is fired, so listeners that react to it already
			// see the open state. The requestImage check depends on this.
			protocol.changeState(new RegistryProtocol$OpenState(protocol), null);
			protocol.handler.dispatchEvent(new Event(1));
		} else if (parsedMessage instanceof DisconnectMessage) {
			// Event 2 is fired before the move to the closed state, which fires event 4 and closes
			// the client.
			protocol.handler.dispatchEvent(new Event(2));
			protocol.onDisconnect();
		}
	}

}
