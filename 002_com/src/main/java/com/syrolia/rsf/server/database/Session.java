/*
 * Ties a device to the user currently logged in on it, along with the protocol version and a
 * session number; it starts with an empty, not-loaded User, and setUser stores the new user and
 * then calls notifyServer on the device.
 */
package com.syrolia.rsf.server.database;

import com.syrolia.rsf.core.Version;

public final class Session {

    public Version version;
    public int sessionId;
    User user;
    private Device device;

    /**
     * The command argument is never stored or read.
     */
    Session(Device device, String command, Version version,
            int sessionId) {
        this.device = device;
        user = new User();
        this.version = version;
        this.sessionId = sessionId;
    }

    public final void setUser(User user) {
        this.user = user;
        device.notifyServer();
    }
    public final void clearUser() {
        this.user = new User();
    }
    public final User getUser() {
        return user;
    }
}
