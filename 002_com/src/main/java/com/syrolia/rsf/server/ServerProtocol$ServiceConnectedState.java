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
	private ServerProtocol protocol6;
	
	ServerProtocol$ServiceConnectedState(ServerProtocol protocol) {
		super(protocol);
		this.protocol6 = protocol;
	}
	
	@Override
	public final void onEnter(Message msg)
	{
		super.onEnter(msg);
		KeyValueRequest kvr = (KeyValueRequest) msg;
		if (protocol6.connectionManager.authenticateDevUiUser(protocol6.connection, kvr.get("Identity"), kvr.get("Password")))
		{
			ServerProtocol.acceptMessage(protocol6, msg);
		}
		else
		{
			ServerProtocol.rejectConnection(protocol6);
			protocol6.onDisconnect();
		}
	}

	@Override
	public final void onMessage(Message msg)
	{
		super.onMessage(msg);
		ChannelMessage ccm = (ChannelMessage) msg;
		int channel = ccm.getChannel();

		if (msg instanceof ServiceConnectRequest)
		{
			ServiceConnectRequest req = (ServiceConnectRequest) msg;
			int slot = req.getSlot();
			ClientSlot cs = protocol6.connectionManager.connectToService(protocol6.connection, slot, req.getServiceName());

			if (cs != null)
			{
				ReservationManager.addWatcher(this, protocol6.connectionManager.getRegistry().findUserByConnection(protocol6.connection), slot);
				protocol6.client = cs.getPrimary();
				protocol6.slotId = cs.getId();
				
				// confirm channel open to devui
				ConnectAckMessage ack = new ConnectAckMessage();
				ack.setChannel(protocol6.slotId);
				protocol6.connection.send(ack);
				
				// confirm channel open to client
				ChannelOpenMessage ch = new ChannelOpenMessage();
				ch.setChannel(protocol6.slotId);
				protocol6.client.send(ch);
				
			}
			else
			{
				ServerProtocol.rejectMessage(protocol6, msg);
				ServerProtocol.rejectConnection(protocol6);
				protocol6.onDisconnect();
			}
		}
		else if (msg instanceof InfoCommand)
		{
			if (channel == protocol6.slotId && protocol6.client != null)
			{
				protocol6.client.send(msg);
			}
			else
			{
				ServerProtocol.rejectMessage(protocol6, msg);
				ServerProtocol.rejectConnection(protocol6);
				protocol6.onDisconnect();
			}
		}
		else if (msg instanceof CloseRequest)
		{
			protocol6.onDisconnect();
		}
		else if (msg instanceof HeartbeatMessage)
		{
			// NOP
		}
		else
		{
			ServerProtocol.rejectMessage(protocol6, msg);
		}
	}

	@Override
	public final void onExit()
	{
		super.onExit();
		ReservationManager.removeWatcher(this);
		if (protocol6.client != null)
		{
			DisconnectChannelMessage disconnectMsg = new DisconnectChannelMessage();
			disconnectMsg.setChannel(protocol6.slotId);
			protocol6.client.send(disconnectMsg);
			protocol6.client = null;
		}
		protocol6.connectionManager.disconnectFromService(protocol6.connection, protocol6.slotId);
		protocol6.slotId = -1;
	}

	public final void onStatus(int deviceId, boolean active) {
		if (!active) {
			AlertMessage alert = new AlertMessage();
			alert.set("Type", "Error");
			alert.set("Message", "Your reservation has expired. Closing connection.");
			protocol6.connection.send(alert);
			protocol6.onDisconnect();
		}
	}

	public final void onTimeout(long remainingTimeMs) {
		AlertMessage alert = new AlertMessage();
		alert.set("Type", "Warn");
		alert.set("Message", "Your reservation will expire in " + ((remainingTimeMs / 60) / 1000) + " minutes. Please finish your work before that.");
		protocol6.connection.send(alert);
	}
}
