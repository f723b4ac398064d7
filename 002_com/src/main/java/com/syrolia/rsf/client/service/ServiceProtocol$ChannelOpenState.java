/*
 * Handles the state in which the end-to-end data channel is open, reached once the opening state
 * has stored the channel id. After the base timeout state's entry step it reports event 3. An
 * error or disconnect message moves the protocol to the closed state.
 */
package com.syrolia.rsf.client.service;

import com.syrolia.rsf.core.AbstractProtocol$AbstractTimeoutableState;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.serial.DisconnectMessage;
import com.syrolia.rsf.serial.ErrorMessage;
import com.syrolia.rsf.serial.InfoCommand;
import com.syrolia.rsf.serial.KeyValueResponse;

class ServiceProtocol$ChannelOpenState extends AbstractProtocol$AbstractTimeoutableState {
	private ServiceProtocol protocol;

	ServiceProtocol$ChannelOpenState(ServiceProtocol protocol) {
		super(protocol);
		this.protocol = protocol;
	}

	@Override
	public final void onEnter(Message message) {
		super.onEnter(message);

		this.protocol.listener.onEvent(new Event(3));
	}

	@Override
	public final void onMessage(Message message) {
		super.onMessage(message);

		if (message instanceof InfoCommand) {
			// Queued rather than handled here so ServiceProtocol.read, which accepts only this
			// state, can block on takeReceived for the data.
			this.protocol.connection.addReceived(message);
		} else if (message instanceof KeyValueResponse) {
			// Passed straight to the dispatcher as event 16 with the response's type and message.
			KeyValueResponse response = (KeyValueResponse) message;
			ServiceEventListener listener = this.protocol.listener;
			String type = response.getValue("Type");
			String text = response.getValue("Message");
			Event event = new Event(16);
			event.data = type;
			event.message = text;
			listener.client.dispatcher.fireEvent(event);
		} else if (message instanceof ErrorMessage || message instanceof DisconnectMessage) {
			this.protocol.onDisconnect();
		}
	}
}
