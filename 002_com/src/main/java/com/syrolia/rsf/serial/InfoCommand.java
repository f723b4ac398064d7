package com.syrolia.rsf.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Channel data between a device's service and the client attached to it; the body is the data.
 */
public class InfoCommand extends ChannelMessage {

    private byte[] data = new byte[0];

    public InfoCommand() {
        super(21);
    }

    public final void setChannelId(int channel) {
        setChannel(channel);
    }

    /**
     * Copies the first <code>length</code> bytes of <code>src</code>.
     */
    public final void setData(byte[] src, int length) {
        // A copy, so later writes to src do not change the message; length may be shorter than
        // src.
        data = new byte[length];
        System.arraycopy(src, 0, data, 0, length);
    }

    public final byte[] getData() {
        return data;
    }

    protected void writeBody(DataOutputStream out) throws IOException {
        out.write(data);
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
        // The whole body is data, so length must be the body length alone.
        data = new byte[length];
        in.readFully(data);
    }
}
