package com.syrolia.rsf.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to registry client: a model record; value 0 add, 1 update, 2 remove.
 */
public class IntRecord extends KeyValueResponse {

    private int value;

    public IntRecord() {
        super(18);
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * The value precedes the record; readBody reads them in the same order.
     */
    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(value);
        super.writeBody(out);
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
        value = in.readInt();
        super.readBody(in, length);
    }
}
