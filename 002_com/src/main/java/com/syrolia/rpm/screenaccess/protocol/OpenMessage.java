package com.syrolia.rpm.screenaccess.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Phone to client, first on the channel: the screens and the stored properties.
 <pre>
  [int:count] [int:width] [int:height] [int:fps]
  [int:n] n * ([int:key] [string:value])
 </pre>
 */
public final class OpenMessage extends Pdu {
    public int count, width, height, fps;
    public Map<Integer, String> props = new HashMap<Integer, String>();

    @Override
    public int getProtocolId() { return InstallProtocol.SCREEN; }
    @Override
    public int getPduId() { return 0x4F50454E; } // OPEN

    @Override
    public void readBody(DataInputStream in) throws IOException {
        count = in.readInt();
        width = in.readInt();
        height = in.readInt();
        fps = in.readInt();
        props = new HashMap<Integer, String>();
        for (int n = in.readInt(); n > 0; n--) {
            props.put(in.readInt(), readString(in));
        }
    }

    @Override
    public void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(count);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(fps);
        out.writeInt(props.size());
        for (Map.Entry<Integer, String> e : props.entrySet()) {
            out.writeInt(e.getKey());
            writeString(out, e.getValue());
        }
    }
}
