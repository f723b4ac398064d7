package com.syrolia.rpm.events.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Events message representation.
  <pre>
  [int:eventkind]
  [int:sequence]
  // if eventkind == 0x03, 0x04
  [int:value]
  // if eventkind == 0x01, 0x0a, 0x0b
  [short:x]
  [short:y]
 </pre>
 */
public final class EventMessage extends Pdu {
    private int  kind; // Event type     - each type implies a specific struct
    private int  sequence;

    // Event fields
    private int  value, x, y;

    // 1: value payload, 2: coordinates payload, 0: other
    private int payloadKind;



    @Override
    public int getProtocolId() { return 1163284052; }
    @Override
    public int getPduId() { return 1163284052; }

    public int getKind() { return kind; }
    public int getSequence() { return sequence; }
    public int getValue() { return value; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getPayloadKind() { return payloadKind; }

    /**
     * Reads kind and sequence first, then a payload chosen by kind. Kinds not listed below read no
     * further bytes.
     */
    @Override
    public void readBody(DataInputStream in) throws IOException {
        kind = in.readInt();
        sequence = in.readInt();
        
        if (kind == 0x03 || kind == 0x04) {
            value = in.readInt();
            payloadKind = 1;
        }
        else if (kind == 0x01 || kind == 0x0a || kind == 0x0b) {
            // The mask reads the short as unsigned 0..65535. For example, 0xFFFF gives 65535
            // rather than -1.
            x = in.readShort() & 0xffff;
            y = in.readShort() & 0xffff;
            payloadKind = 2;

        }
        else {
            // Payload kind 0 is never forwarded by the open state.
            payloadKind = 0;
        }
    }

    @Override
    public void writeBody(DataOutputStream out) throws IOException {
        throw new IOException("Not implemented");
    }
}
