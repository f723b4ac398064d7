package com.syrolia.rsf.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sent by the server when a connection opens, until the peer introduces itself with a KeyValueRequest.
 * Client mode is set on serial links, where each InfoCommand is acknowledged.
 */
public class ReadyMessage extends ChannelMessage {

    private boolean ready;
    private boolean clientMode;

    public ReadyMessage() {
        super(1);
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void setClientMode(boolean clientMode) {
        this.clientMode = clientMode;
    }

    /**
     * Two one-byte flags, ready then client mode; readBody reads them in this order.
     */
    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeBoolean(ready);
        out.writeBoolean(clientMode);
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
        ready = in.readBoolean();
        clientMode = in.readBoolean();
    }
}
