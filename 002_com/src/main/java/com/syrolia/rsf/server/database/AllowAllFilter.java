/*
 * Answers true from every Authenticator check, so any address, any password and any device are
 * accepted without consulting the user or the device.
 */
package com.syrolia.rsf.server.database;

import com.syrolia.rsf.server.Authenticator;

public final class AllowAllFilter implements Authenticator
{
	// Every address allowed
	public final boolean isAddressAllowed(String address)
	{
		return true;
	}

	// Username/password verification
	public final boolean authenticateUser(User user, String password)
	{
		return true;
	}

	// Device ownership checks
	public final boolean authorizeUserForDevice(User user, int deviceId)
	{
		return true;
	}
}
