package com.syrolia.rsf.server;

import com.syrolia.rsf.server.data.ModelStore;

/**
 * Policy for DevUI logins, device addresses and per-device access, set through
 * DevUiManager.setAuthenticator.
 */
public interface Authenticator {
	/**
	 * Checks the password to make sure a user is properly logged in.
	 */
	boolean checkPassword(ModelStore user, String password);
	
	/**
	 * Checks the address to verify whether the remote end is a valid address.
	 */
	boolean checkAddress(String address);
	
	/**
	 * Checks whether the user may access the particular device.
	 */
	boolean canAccessDevice(ModelStore user, int deviceId);
}
