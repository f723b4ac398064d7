package com.syrolia.rsf.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to device: the slot (channel) given to an announced service.
 */
public class ChannelAssignMessage extends ChannelMessage {

    private String serviceName;

    public ChannelAssignMessage() {
        // Type 23 must differ from every other registered type, because the registry keys classes
        // by type.
        super(23);
    }

    public final void setSlot(int slot) {
        setChannel(slot);
    }

    public final void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public final String getServiceName() {
        return serviceName;
    }

    protected void writeBody(DataOutputStream out) throws IOException {
        // A null name is written as "", so it reads back as "" and not null.
        writeString(out, serviceName);
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
        // The length is not needed, because the string carries its own length prefix.
        serviceName = readString(in);
    }
}
