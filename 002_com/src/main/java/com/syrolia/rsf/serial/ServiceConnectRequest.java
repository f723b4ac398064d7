package com.syrolia.rsf.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Service client to server: open a channel to the named service of a device (slot = device unique id).
 */
public class ServiceConnectRequest extends ChannelMessage {

    /**
     * Package-private so ConnectRequest can set them under its own names.
     */
    int slot;
    String serviceName;

    public ServiceConnectRequest() {
        super(24);
    }

    public final int getSlot() {
        return slot;
    }

    public final String getServiceName() {
        return serviceName;
    }

    /**
     * Slot first, then the name; readBody reads them in the same order.
     */
    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(slot);
        writeString(out, serviceName);
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
        slot = in.readInt();
        serviceName = readString(in);
    }
}
