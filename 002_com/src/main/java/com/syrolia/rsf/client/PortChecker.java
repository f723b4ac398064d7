package com.syrolia.rsf.client;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Tells whether a local TCP port is already taken.
 */
public final class PortChecker
{
	private PortChecker()
	{
	}

	/**
	 * @param port The local port to check.
	 * @return true if the port cannot be bound, because another socket holds it.
	 */
	public static boolean isPortInUse(int port)
	{
		// Binding on all local addresses tests the port. The socket closes at once, so the port
		// may be taken again right after.
		try (ServerSocket socket = new ServerSocket(port))
		{
			return false;
		}
		catch (IOException e)
		{
			// Any bind failure counts as in use, including one for lack of permission.
			return true;
		}
	}
}
