package com.syrolia.rpm.debuglog;

import com.syrolia.rpm.debuglog.protocol.DebugLogProtocol;
import com.syrolia.rsf.client.ConnectionParams;
import com.syrolia.rsf.client.service.ServiceClient;
import com.syrolia.rsf.client.service.ServiceConfig;
import com.syrolia.rsf.core.Connection;

import java.io.IOException;

/**
 * Connects to the "DebugLog" service and sends log requests to it.
 */
public final class DebugLog {

    /**
     * ServiceManager instance that looks up the service.
     */
    ServiceClient service;
    /**
     * ProtocolSession instance opened once the service has been found.
     */
    Connection session;
    /**
     * Protocol object used by the ProtocolSession.
     */
    DebugLogProtocol protocol;
    /**
     * LogListener instance that displays the received events to the user.
     */
    LogListener listener;
    /**
     * Describes the "DebugLog" lookup. The device id is stored in its deviceId field.
     */
    private ServiceConfig serviceConfig;

    /**
     * The protocol adapter is bound here so that the listener exists before start can trigger
     * callbacks.
     */
    public DebugLog(LogListener listener) {
        this.listener = listener;
        protocol = new DebugLogProtocol(new ProtocolLogAdapter(this));
    }

    /**
     * Starts looking up the "DebugLog" service and listening for its events.
     */
    public void start(ConnectionParams context, int deviceId) throws IOException {

        serviceConfig = new ServiceConfig(context);
        serviceConfig.deviceId = deviceId;
        serviceConfig.name = "DebugLog";

        service = new ServiceClient();
        service.addListener(new ServiceEventHandler(this));
        // After this, service events arrive at ServiceEventHandler, which opens the session.
        service.connect(serviceConfig);
    }

    /**
     * Stops receiving service events and closes the active server
     * connections.
     */
    public void stop() {
        // Both parts are null-checked because stop may run before start, or before the service was
        // found.
        if (session != null) {
            session.disconnect();
        }

        if (service != null) {
            service.close();
        }
    }

    /**
     * Requests the given log file from the service.
     */
    public void startFileLog(String logName) throws IOException {

        // Null and empty names are rejected before anything is sent. The null case appears as
        // "null" in the message.
        if (logName == null || logName.length() <= 0) {
            throw new IOException("Invalid log file: \"" + logName + "\"");
        }

        //send the requested entry to the server
        protocol.startLog(logName);
    }

    /**
     * Asks the service to stop sending the given log file; used when a log tab
     * is detached.
     */
    public void stopFileLog(String logName) throws IOException {

        if (logName == null || logName.length() <= 0) {
            throw new IOException("Invalid log file: \"" + logName + "\"");
        }

        //send the requested entry to the server
        protocol.sendStopRequest(logName);
    }

    /**
     * Asks the service to clear the given log file.
     */
    public void clearFileLog(String logName) throws IOException {
        if (logName == null || logName.length() <= 0) {
            throw new IOException("Invalid log file: \"" + logName + "\"");
        }

        //send the requested entry to the server
        protocol.clearLog(logName);
    }
}
