package com.syrolia.rsf.client.registry;

import com.syrolia.rsf.client.NetworkClient;

import java.io.IOException;

/**
 * RSF Client implementation that handles Registry connections to RSF Server.
 */
public final class RegistryClient extends NetworkClient
{
	private final RegistryProtocol protocol;

	final RegistryStore store;

	public RegistryClient()
	{
		// The assembler is given this client before the store is created. It only reads the store
		// while messages are being handled, after connect.
		dispatcher.setOwnerName("RegistryClient");
		ImageAssembler assembler = new ImageAssembler(this);
		protocol = new RegistryProtocol(assembler);
		store = new RegistryStore();
	}

	/**
	 * Starts listening for registry device events on the RSF Server.
	 * @param options Connection options.
	 * @throws IOException if connecting fails.
	 */
	public final void connect(ConnectOptions options) throws IOException
	{
		// The options must be set before connecting, because the connected state reads them when
		// it sends the handshake.
		protocol.setConnectOptions(options);
		super.connect(options.client, protocol);
	}

	public final RegistryStore getStore()
	{
		return this.store;
	}

	/**
	 * Request product image from server.
	 * @param modelId The model id for which image is needed.
	 */
	public final void requestImage(int modelId)
	{
		this.protocol.requestImage(modelId);
	}
}
