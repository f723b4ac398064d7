/*
 * Handshake state: on entry it sends a ReadyMessage and resends it on each timeout until the peer
 * answers with a KeyValueRequest whose Type picks the next state (Service, Device or Registry).
 * After 15 unanswered sends it logs a handshake failure and disconnects. A CloseRequest
 * disconnects and a PingCommand is ignored; any other message is rejected along with the
 * connection.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.core.Timeoutable;
import com.syrolia.rsf.core.TimeoutScheduler;
import com.syrolia.rsf.serial.CloseRequest;
import com.syrolia.rsf.serial.KeyValueRequest;
import com.syrolia.rsf.serial.PingCommand;
import com.syrolia.rsf.serial.ReadyMessage;
import com.syrolia.rsf.server.database.EventLog;

class ServerProtocol$ReadyState extends ProtocolState implements Timeoutable
{
	/**
	 * Counts the ReadyMessages sent since the last onEnter, which resets it.
	 */
	private int retryCount;
	private ServerProtocol protocol;

	ServerProtocol$ReadyState(ServerProtocol protocol) {
		this.protocol = protocol;
	}
	
	@Override
	public final void onEnter(Message msg)
	{
		retryCount = 0;
		sendHello();
	}

	@Override
	public final void onExit()
	{
		// Cancels the pending resend so no hello goes out once the state has changed.
		TimeoutScheduler.cancel(this);
	}
	
	private void sendHello()
	{
		ReadyMessage rdy = new ReadyMessage();
		rdy.setReady(true);
		rdy.setClientMode(protocol.clientMode);
		protocol.connection.enqueueIfNewType(rdy);

		TimeoutScheduler.schedule(this, 1000); // resend if no reply arrives

		retryCount++;
	}

	@Override
	public final void onMessage(Message msg)
	{
		if (msg instanceof KeyValueRequest)
		{
			KeyValueRequest kvs = (KeyValueRequest) msg;
			String type = kvs.get("Type");

			// Type is removed before the request is handed to the next state's onEnter.
			kvs.remove("Type");

			if (type.equals("Service"))
			{
				protocol.changeState(new ServerProtocol$ServiceConnectedState(protocol), msg);
			}
			else if (type.equals("Device"))
			{
				protocol.changeState(new ServerProtocol$DeviceConnectedState(protocol), msg);
			}
			else if (type.equals("Registry"))
			{
				protocol.changeState(new ServerProtocol$RegistryConnectedState(protocol), msg);
			}
		}
		else if (msg instanceof CloseRequest)
		{
			protocol.onDisconnect();
		}
		else if (msg instanceof PingCommand)
		{
			// NOP
		}
		else
		{
			ServerProtocol.rejectMessage(protocol, msg);
			ServerProtocol.rejectConnection(protocol);
		}
	}

	public final void onTimeout()
	{
		// Worked count: onEnter sends the first hello (count 1), timeouts at counts 1 to 14 each
		// resend, and the timeout that follows the 15th send, at count 15, disconnects.
		if (retryCount < 15)
		{
			sendHello();
		}
		else
		{
			EventLog.error(2, "Connection establishment from " + protocol.connection.getName() + " failed: handshake timeout.");
			protocol.onDisconnect();
		}
	}
}
