package com.syrolia.rsf.server.database;

import com.syrolia.rsf.core.Version;

public final class Session {

    public Version connection;
    public int sessionId;
    User user;
    private Device device;

    /**
     * The servChinese argument is never stored or read.
     */
    Session(Device device, String servChinese, Version connection,
            int sessionId) {
        this.device = device;
        // A new session starts with an unloaded user (userId 0), never null.
        user = new User();
        this.connection = connection;
        this.sessionId = sessionId;
    }

    /**
     * Every login change is reported to the device's server; clearUser does not report.
     */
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
