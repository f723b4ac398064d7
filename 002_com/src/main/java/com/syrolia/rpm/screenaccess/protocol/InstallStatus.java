package com.syrolia.rpm.screenaccess.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Phone to client: the state of an install or file copy.
 <pre>
  [int:state] (0 received so far, 1 done, 2 failed) [int:received] [string:message]
 </pre>
 */
public final class InstallStatus extends Pdu {
    public static final int RECEIVED = 0, DONE = 1, FAILED = 2;
    public int state, received;
    public String message = "";

    @Override
    public int getProtocolId() { return InstallProtocol.SCREEN; }
    @Override
    public int getPduId() { return 0x53544154; } // STAT

    @Override
    public void readBody(DataInputStream in) throws IOException {
        state = in.readInt();
        received = in.readInt();
        message = readString(in);
    }

    @Override
    public void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(state);
        out.writeInt(received);
        writeString(out, message);
    }
}
