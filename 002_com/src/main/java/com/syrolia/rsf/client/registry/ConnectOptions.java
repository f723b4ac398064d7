/*
 * Bundles the ConnectionParams used to reach the server with a flag saying whether product images
 * should be fetched.
 */
package com.syrolia.rsf.client.registry;

import com.syrolia.rsf.client.ConnectionParams;

/**
 * Holds connection options.
 */
public final class ConnectOptions
{
	public ConnectionParams client;

	public boolean fetchImages = false;

	public ConnectOptions()
	{
		this.client = new ConnectionParams();
	}

	public ConnectOptions(ConnectionParams client)
	{
		this.client = client;
	}
}
