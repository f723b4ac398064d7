package com.syrolia.rsf.serial;

import com.syrolia.rsf.core.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Device to server: announces a service (name, command, version); the server answers with a
 * ChannelAssignMessage.
 */
public class RelayRequest extends ChannelMessage {

    private String serviceName;
    private String command;
    /**
     * Gives writeBody a version to send when the no-argument constructor is used.
     */
    private Version payload = new Version();

    public RelayRequest() {
        super(22);
    }

    public RelayRequest(String serviceName, String command, Version payload) {
        this();
        this.serviceName = serviceName;
        this.command = command;
        this.payload = payload;
    }

    public final String getServiceName() {
        return serviceName;
    }

    public final String getCommand() {
        return command;
    }

    public final Version getPayload() {
        return payload;
    }

    protected void writeBody(DataOutputStream out) throws IOException {
        writeString(out, serviceName);
        writeString(out, command);
        // The version travels as its string form and readBody rebuilds it from that string; the
        // three strings keep this order.
        writeString(out, payload.toString());
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
        serviceName = readString(in);
        command = readString(in);
        payload = new Version(readString(in));
    }
}
