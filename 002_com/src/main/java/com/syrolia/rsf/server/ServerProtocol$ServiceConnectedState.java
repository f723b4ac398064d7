/*
 * Serves a service client that logs in with Identity and Password and then opens one service on a
 * device slot. Once it is connected, the device and slot id live on the shared protocol object.
 * InfoCommands on that slot go to the device, and onExit uses the same fields to tell the device
 * the channel is closed and to release the slot. As a reservation listener it warns the client
 * before the reservation ends and disconnects it when the reservation turns inactive.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.AbstractProtocol$AbstractTimeoutableState;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.serial.AlertMessage;
import com.syrolia.rsf.serial.ChannelMessage;
import com.syrolia.rsf.serial.ChannelOpenMessage;
import com.syrolia.rsf.serial.CloseRequest;
import com.syrolia.rsf.serial.ConnectAckMessage;
import com.syrolia.rsf.serial.DisconnectChannelMessage;
import com.syrolia.rsf.serial.HeartbeatMessage;
import com.syrolia.rsf.serial.InfoCommand;
import com.syrolia.rsf.serial.KeyValueRequest;
import com.syrolia.rsf.serial.ServiceConnectRequest;
import com.syrolia.rsf.server.database.Listener;
import com.syrolia.rsf.server.database.ReservationManager;

class ServerProtocol$ServiceConnectedState extends AbstractProtocol$AbstractTimeoutableState implements Listener
{
	private ServerProtocol protocol;
	
	ServerProtocol$ServiceConnectedState(ServerProtocol protocol) {
		super(protocol);
		this.protocol = protocol;
	}
	
	@Override
	public final void onEnter(Message msg)
	{
		super.onEnter(msg);
		KeyValueRequest kvr = (KeyValueRequest) msg;
		if (protocol.connectionManager.authenticateDevUiUser(protocol.connection, kvr.get("Identity"), kvr.get("Password")))
		{
			ServerProtocol.acceptMessage(protocol, msg);
		}
		else
		{
			ServerProtocol.rejectConnection(protocol);
			protocol.onDisconnect();
		}
	}

	@Override
	public final void onMessage(Message msg)
	{
		super.onMessage(msg);
		// Every message is cast to ChannelMessage before its type is tested, so each message
		// reaching this state must be one.
		ChannelMessage ccm = (ChannelMessage) msg;
		int channel = ccm.getChannel();

		if (msg instanceof ServiceConnectRequest)
		{
			ServiceConnectRequest req = (ServiceConnectRequest) msg;
			int slot = req.getSlot();
			// A null result, when the slot or service cannot be joined, rejects the request and
			// drops the connection.
			ClientSlot cs = protocol.connectionManager.connectToService(protocol.connection, slot, req.getServiceName());

			if (cs != null)
			{
				// The reservation watcher is keyed by the requested slot and the user behind this
				// connection.
				ReservationManager.addWatcher(this, protocol.connectionManager.getRegistry().findUserByConnection(protocol.connection), slot);
				protocol.device = cs.getPrimary();
				protocol.slotId = cs.getId();
				
				// confirm channel open to devui
				ConnectAckMessage ack = new ConnectAckMessage();
				ack.setChannel(protocol.slotId);
				// The client gets the slot id from ClientSlot, and the device gets a
				// ChannelOpenMessage on the same id.
				protocol.connection.send(ack);
				
				// confirm channel open to the device
				ChannelOpenMessage ch = new ChannelOpenMessage();
				ch.setChannel(protocol.slotId);
				protocol.device.send(ch);
				
			}
			else
			{
				ServerProtocol.rejectMessage(protocol, msg);
				ServerProtocol.rejectConnection(protocol);
				protocol.onDisconnect();
			}
		}
		else if (msg instanceof InfoCommand)
		{
			// An InfoCommand on any other channel, or one sent before a service is connected,
			// rejects the message and ends the connection.
			if (channel == protocol.slotId && protocol.device != null)
			{
				protocol.device.send(msg);
			}
			else
			{
				ServerProtocol.rejectMessage(protocol, msg);
				ServerProtocol.rejectConnection(protocol);
				protocol.onDisconnect();
			}
		}
		else if (msg instanceof CloseRequest)
		{
			protocol.onDisconnect();
		}
		else if (msg instanceof HeartbeatMessage)
		{
			// NOP
		}
		else
		{
			ServerProtocol.rejectMessage(protocol, msg);
		}
	}

	@Override
	public final void onExit()
	{
		super.onExit();
		ReservationManager.removeWatcher(this);
		// The device is told only if a service was connected; the slot is then released and slotId
		// reset to -1.
		if (protocol.device != null)
		{
			DisconnectChannelMessage disconnectMsg = new DisconnectChannelMessage();
			disconnectMsg.setChannel(protocol.slotId);
			protocol.device.send(disconnectMsg);
			protocol.device = null;
		}
		protocol.connectionManager.disconnectFromService(protocol.connection, protocol.slotId);
		protocol.slotId = -1;
	}

	public final void onStatus(int deviceId, boolean active) {
		if (!active) {
			// Inactive means the reservation is over: the client gets an Error alert and is
			// disconnected.
			AlertMessage alert = new AlertMessage();
			alert.set("Type", "Error");
			alert.set("Message", "Your reservation has expired. Closing connection.");
			protocol.connection.send(alert);
			protocol.onDisconnect();
		}
	}

	public final void onTimeout(long remainingTimeMs) {
		AlertMessage alert = new AlertMessage();
		alert.set("Type", "Warn");
		// remainingTimeMs / 60 / 1000 gives whole minutes rounded down: 150000 ms gives 2 minutes,
		// and anything under 60000 ms reports 0.
		alert.set("Message", "Your reservation will expire in " + ((remainingTimeMs / 60) / 1000) + " minutes. Please finish your work before that.");
		protocol.connection.send(alert);
	}
}
