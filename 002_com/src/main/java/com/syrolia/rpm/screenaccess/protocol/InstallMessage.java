package com.syrolia.rpm.screenaccess.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client to phone: one block of a package being installed. The phone answers
 * each block with an InstallStatus.
 <pre>
  [string:name] [int:total] [int:offset] [int:dataLength] [data]
 </pre>
 */
public final class InstallMessage extends Pdu {
    public String name = "";
    public int total, offset;
    public byte[] data = new byte[0];

    @Override
    public int getProtocolId() { return InstallProtocol.SCREEN; }
    @Override
    public int getPduId() { return 0x494E5354; } // INST

    @Override
    public void readBody(DataInputStream in) throws IOException {
        name = readString(in);
        total = in.readInt();
        offset = in.readInt();
        data = new byte[in.readInt()];
        in.readFully(data);
    }

    @Override
    public void writeBody(DataOutputStream out) throws IOException {
        writeString(out, name);
        out.writeInt(total);
        out.writeInt(offset);
        out.writeInt(data.length);
        out.write(data);
    }
}
