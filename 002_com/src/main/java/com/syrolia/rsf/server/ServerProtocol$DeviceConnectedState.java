/*
 * Handles a connection that identified itself as a device. On entry it registers the device with
 * the connection manager; if the manager refuses, it rejects the connection and disconnects. After
 * that it routes channel traffic between the device and the clients bound to its slots, allocating
 * slots for relay requests and releasing them on request. onExit unregisters the device from the
 * manager.
 */
package com.syrolia.rsf.server;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.AbstractProtocol$AbstractTimeoutableState;
import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.serial.ChannelAssignMessage;
import com.syrolia.rsf.serial.ChannelMessage;
import com.syrolia.rsf.serial.CloseRequest;
import com.syrolia.rsf.serial.ConnectAckMessage;
import com.syrolia.rsf.serial.DisconnectChannelMessage;
import com.syrolia.rsf.serial.HeartbeatMessage;
import com.syrolia.rsf.serial.InfoCommand;
import com.syrolia.rsf.serial.KeyValueRequest;
import com.syrolia.rsf.serial.PingCommand;
import com.syrolia.rsf.serial.RelayRequest;
import com.syrolia.rsf.serial.ReleaseChannelRequest;
import com.syrolia.rsf.serial.ResendRequest;
import com.syrolia.rsf.server.database.EventLog;

import java.util.Map;

class ServerProtocol$DeviceConnectedState extends AbstractProtocol$AbstractTimeoutableState
{
	private ServerProtocol protocol;

	ServerProtocol$DeviceConnectedState(ServerProtocol protocol) {
		super(protocol);
		this.protocol = protocol;
	}
	
	@Override
	public final void onEnter(Message msg)
	{
		// The entry message is the KeyValueRequest that ReadyState passed on, with its Type key
		// already removed.
		KeyValueRequest req = (KeyValueRequest) msg;

		Map vals = req.getValues();

		// Defaults are put into the value map for any missing key, so connectDevice always
		// receives Serial, Firmware, MachineId and Bearer.
		if (!vals.containsKey("Serial"))
			vals.put("Serial", "000000000000000");

		if (!vals.containsKey("Firmware"))
			vals.put("Firmware", "<unknown>");

		if (!vals.containsKey("MachineId"))
			vals.put("MachineId", "0");

		if (!vals.containsKey("Bearer"))
			vals.put("Bearer", "Unknown");

		if (protocol.connectionManager.connectDevice(protocol.connection, vals))
		{
			ServerProtocol.acceptMessage(protocol, msg);
			// The base state's onEnter runs only after a successful registration.
			super.onEnter(msg);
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
		// The cast comes before any type test, so every message arriving in this state must be a
		// ChannelMessage.
		ChannelMessage cm = (ChannelMessage) msg;
		int slot = cm.getChannel();

		if (msg instanceof RelayRequest)
		{
			// allocateSlot returns -1 when no slot is free; otherwise the ack carrying the new
			// slot is queued before the service is recorded under it.
			int ch = protocol.connectionManager.allocateSlot(protocol.connection);
			if (ch != -1)
			{
				RelayRequest rsm = (RelayRequest) msg;

				// confirm channel open message
				ChannelAssignMessage ack = new ChannelAssignMessage();
				ack.setSlot(ch);
				ack.setServiceName(rsm.getServiceName());

				protocol.connection.enqueue(ack);

				// add the announced service to the device
				protocol.connectionManager.addService(protocol.connection, ch, rsm.getServiceName(), rsm.getCommand(), rsm.getPayload());
			}
			else
			{
				EventLog.error(3, "Unable to allocate new channel for " + protocol.connection.getName() + ". Maximum number of channels in use.");
				ServerProtocol.rejectMessage(protocol, msg);
			}
		}
		else if (msg instanceof ReleaseChannelRequest)
		{
			protocol.connectionManager.releaseService(protocol.connection, slot);
		}
		else if (msg instanceof InfoCommand || msg instanceof ConnectAckMessage)
		{
			Connection client = protocol.connectionManager.getClientBySlot(slot);
				
			if (client == null)
			{
				ServerProtocol.rejectMessage(protocol, msg);
			}
			else
			{
				// Only InfoCommand payloads are CRC-checked; a bad one is not forwarded, and a
				// ResendRequest for the same channel goes back to the device instead. A
				// ConnectAckMessage is forwarded as soon as a client holds the slot.
				if (msg instanceof InfoCommand && !cm.isCrcValid())
				{
					Log.info("CRC failed, requesting resend");
					ResendRequest r = new ResendRequest();
					r.setChannel(slot);
					protocol.connection.enqueue(r);
				}
				else
				{
					// In client mode the device also gets an acceptance for each InfoCommand that
					// is forwarded.
					if (protocol.clientMode && msg instanceof InfoCommand)
						ServerProtocol.acceptMessage(protocol, msg);

					client.send(cm);
				}
			}
		}
		else if (msg instanceof DisconnectChannelMessage) // closes one channel
		{
				Connection client = protocol.connectionManager.getClientBySlot(slot);
				if (client != null)
				{
					client.disconnect(); // closes the connection
				}
		}
		else if (msg instanceof CloseRequest || msg instanceof PingCommand)
		{
			// In this state a PingCommand ends the connection just as a CloseRequest does.
			protocol.onDisconnect();
		}
		else if (msg instanceof HeartbeatMessage)
		{
			// do nothing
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
		// Runs after the base exit, so removing the device from the manager is the last step.
		protocol.connectionManager.disconnectDevice(protocol.connection);
	}
}
