/*
 * Opens the data channel once the login is accepted: entry sends a ConnectRequest with the
 * configured device id and name. A ConnectAckMessage supplies the channel id and moves to the open
 * state; a DisconnectMessage clears the id, reports event 5 and closes.
 */
package com.syrolia.rsf.client.service;

import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.serial.ConnectAckMessage;
import com.syrolia.rsf.serial.ConnectRequest;
import com.syrolia.rsf.serial.DisconnectMessage;

class ServiceProtocol$ChannelOpeningState extends ProtocolState {
	private ServiceProtocol protocol;

	ServiceProtocol$ChannelOpeningState(ServiceProtocol protocol) {
		this.protocol = protocol;
	}

	@Override
	public final void onEnter(Message message) {
		ConnectRequest connectRequest = new ConnectRequest();
		connectRequest.setDeviceId(this.protocol.config.deviceId);
		connectRequest.setName(this.protocol.config.name);

		this.protocol.connection.send(connectRequest);
	}

	@Override
	public final void onMessage(Message message) {
		if (message instanceof ConnectAckMessage) {
			ConnectAckMessage connectAckMessage = (ConnectAckMessage) message;
			// Stored before the state change, since write tags every InfoCommand with it once the
			// open state is current.
			this.protocol.channelId = connectAckMessage.getChannelId();

			this.protocol.changeState(new ServiceProtocol$ChannelOpenState(this.protocol), null);
		} else if (message instanceof DisconnectMessage) {
			this.protocol.channelId = 0;
			this.protocol.listener.onEvent(new Event(5));
			this.protocol.onDisconnect();
		}
	}
}
