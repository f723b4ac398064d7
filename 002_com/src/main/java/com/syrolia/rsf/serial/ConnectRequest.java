package com.syrolia.rsf.serial;

/**
 * The client's name for a ServiceConnectRequest: priority is the device unique id, name the service.
 */
public class ConnectRequest extends ServiceConnectRequest {

    public final void setPriority(int deviceId) {
        slot = deviceId;
    }

    public final void setName(String name) {
        serviceName = name;
    }
}
