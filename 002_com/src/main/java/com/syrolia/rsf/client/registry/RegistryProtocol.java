package com.syrolia.rsf.client.registry;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Protocol;
import com.syrolia.rsf.serial.CommandRegistry;
import com.syrolia.rsf.serial.ConnectAckMessage;
import com.syrolia.rsf.serial.DeviceUpdate;
import com.syrolia.rsf.serial.DisconnectMessage;
import com.syrolia.rsf.serial.FetchImageRequest;
import com.syrolia.rsf.serial.HeartbeatMessage;
import com.syrolia.rsf.serial.ImagePartMessage;
import com.syrolia.rsf.serial.IntRecord;
import com.syrolia.rsf.serial.ReadyMessage;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Protocol implementor from the client point of view for the Registry service.
 *
 */
final class RegistryProtocol extends Protocol
{
	/**
	 * A reference to a message reader that allows reading protocol messages from
	 * a channel (input stream).
	 */
	private final CommandRegistry messageReader = new CommandRegistry();

	/**
	 * A reference to the data handler for the client.
	 */
	final ImageAssembler handler;

	/**
	 * A reference to the connection parameters used.
	 */
	ConnectOptions connectOptions;

	RegistryProtocol(ImageAssembler handler)
	{
		this.handler = handler;

		// register
		this.messageReader.register(new DeviceUpdate());
		// Only the message types registered here can be read. A message of any other type has to
		// be handled inside the command registry.
		this.messageReader.register(new IntRecord());
		this.messageReader.register(new ImagePartMessage());
		this.messageReader.register(new ConnectAckMessage());
		this.messageReader.register(new DisconnectMessage());
		this.messageReader.register(new HeartbeatMessage());
		this.messageReader.register(new ReadyMessage());
	}

	final void setConnectOptions(ConnectOptions connectOptions)
	{
		this.connectOptions = connectOptions;
	}

	/**
	 * Interprets registered input from an input stream and converts it into a
	 * meaningful protocol message.
	 * @param dis The data input stream from which message is read.
	 * @return The message read from the stream.
	 * @throws java.io.IOException if reading from the stream fails.
	 */
	@Override
	public Message readMessage(DataInputStream dis) throws IOException
	{
		// This runs for every incoming message; the current state then handles what it returns.
		return this.messageReader.read(dis);
	}

	public void onConnect()
	{
		// Each connection begins by waiting for the server's ready message.
		this.changeState(new RegistryProtocol$ReadyState(this), null);
	}

	public void onDisconnect()
	{
		// The closed state sends a close request and then fires event 4, which closes the client.
		this.changeState(new RegistryProtocol$ClosedState(this), null);
	}

	/**
	 * Sends a request for product image.
	 * @param productId The product to get image for.
	 */
	public void requestImage(int productId)
	{
		// Images may only be requested once the connect has been acknowledged. In any other state
		// this throws.
		if (!(this.getState() instanceof RegistryProtocol$OpenState))
			throw new IllegalStateException("Connection not open.");

		FetchImageRequest fir = new FetchImageRequest();
		fir.setProductId(productId);
		// The request is posted, not sent synchronously as the handshake messages are.
		this.connection.enqueue(fir);
	}
}
