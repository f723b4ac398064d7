package com.syrolia.rsf.serial;

/**
 * The client's name for a ServiceConnectRequest: the device unique id and the service name.
 */
public class ConnectRequest extends ServiceConnectRequest {

    /**
     * The device unique id travels in the inherited slot field.
     */
    public final void setDeviceId(int deviceId) {
        slot = deviceId;
    }

    public final void setName(String name) {
        serviceName = name;
    }
}
