/*
 * Declares server checks for user passwords, user access to devices, and connecting addresses.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.server.database.User;

public interface Authenticator {
   boolean authenticateUser(User user, String password);

   boolean authorizeUserForDevice(User user, int deviceId);

   boolean isAddressAllowed(String address);
}
