package com.syrolia.rpm.screenaccess.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client to phone: a key, pointer, option, quality, file copy or cancel. The
 * PDU id says which; unused fields are sent as 0 or "".
 <pre>
  [int:code] [int:x] [int:y] [string:text] [string:path]
 </pre>
 */
public final class OptionMessage extends Pdu {
    public static final int VALUE = 0x56414C55;   // VALU: code, x = value
    public static final int POINT = 0x504F4E54;   // PONT: code, x, y
    public static final int TOGGLE = 0x544F474C;  // TOGL: code, x = 0 or 1
    public static final int PIN = 0x50494E43;     // PINC: code, text
    public static final int QUALITY = 0x5155414C; // QUAL: code = quality, x = flag 0 or 1
    public static final int COPY = 0x434F5059;    // COPY: text = local path, path = remote path
    public static final int CANCEL = 0x43414E43;  // CANC

    private final int pduId;
    public int code, x, y;
    public String text = "", path = "";

    public OptionMessage(int pduId) {
        this.pduId = pduId;
    }

    @Override
    public int getProtocolId() { return InstallProtocol.SCREEN; }
    @Override
    public int getPduId() { return pduId; }

    @Override
    public void readBody(DataInputStream in) throws IOException {
        code = in.readInt();
        x = in.readInt();
        y = in.readInt();
        text = readString(in);
        path = readString(in);
    }

    @Override
    public void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(code);
        out.writeInt(x);
        out.writeInt(y);
        writeString(out, text);
        writeString(out, path);
    }
}
