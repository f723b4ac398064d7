package com.syrolia.rsf.client;

import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.EventDispatcher;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.Protocol;

import java.io.IOException;
import java.net.Socket;

/**
 * Base of the RSF clients: a TCP socket to the server wrapped in a Connection that runs the
 * client's protocol, and a dispatcher that passes the protocol's events to the listeners.
 */
public abstract class NetworkClient
{
	public final EventDispatcher dispatcher = new EventDispatcher();

	private Socket socket;

	private Connection connection;

	public void addListener(EventHandler listener)
	{
		this.dispatcher.addListener(listener);
	}

	/**
	 * Opens the socket and starts the protocol on it.
	 * @param params Host and port of the server.
	 * @param protocol The protocol to run over the connection.
	 * @throws IOException if the socket cannot be opened.
	 */
	protected void connect(ConnectionParams params, Protocol protocol) throws IOException
	{
		// This blocks until the socket is open or fails; no timeout is given here.
		this.socket = new Socket(params.host, params.port);
		this.connection = new Connection(this.socket.getInputStream(), this.socket.getOutputStream(), protocol);
		// The host name also appears in the thread names, for example "RSF-Rx-" plus the host.
		this.connection.setName(params.host);
		// start runs the protocol's onConnect on this thread before the loops start.
		this.connection.start();
	}

	/**
	 * Closes the socket, which ends a blocked read, then stops the connection and closes the
	 * dispatcher. The protocol's closed state calls this again while the connection is stopping.
	 */
	public void close()
	{
		try
		{
			// The socket is closed first, so a read blocked in the receive thread fails and
			// disconnect's join can return.
			if (this.socket != null)
				this.socket.close();
		}
		catch (IOException ignored)
		{
		}

		// disconnect acts only once, so the repeated call from the closed state does nothing
		// there.
		if (this.connection != null)
			this.connection.disconnect();

		// The dispatcher is closed on every call, including the repeated one.
		this.dispatcher.close();
	}
}
