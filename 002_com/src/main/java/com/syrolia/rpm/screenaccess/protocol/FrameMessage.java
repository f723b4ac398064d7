package com.syrolia.rpm.screenaccess.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Phone to client: one frame of a screen. Depth 0 is a size change only;
 * otherwise data is the LZO1X-compressed run-length stream that unpacks to
 * len bytes.
 <pre>
  [int:index] [int:width] [int:height] [int:depth] [int:len] [int:flags]
  [int:dataLength] [data]
 </pre>
 */
public final class FrameMessage extends Pdu {
    public int index, width, height, depth, len, flags;
    public byte[] data = new byte[0];

    @Override
    public int getProtocolId() { return InstallProtocol.SCREEN; }
    @Override
    public int getPduId() { return 0x4652414D; } // FRAM

    @Override
    public void readBody(DataInputStream in) throws IOException {
        index = in.readInt();
        width = in.readInt();
        height = in.readInt();
        depth = in.readInt();
        len = in.readInt();
        flags = in.readInt();
        data = new byte[in.readInt()];
        in.readFully(data);
    }

    @Override
    public void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(index);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(depth);
        out.writeInt(len);
        out.writeInt(flags);
        out.writeInt(data.length);
        out.write(data);
    }
}
