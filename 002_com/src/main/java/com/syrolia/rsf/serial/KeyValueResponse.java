package com.syrolia.rsf.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message whose body is a record of string keys and values: int count, then each key and value
 * (int length + UTF-8 bytes).
 */
public class KeyValueResponse extends ChannelMessage {

    /**
     * Insertion order is kept, so pairs go out in the order they were set.
     */
    final Map<String, String> record = new LinkedHashMap<String, String>();

    public KeyValueResponse() {
        this(16);
    }

    KeyValueResponse(int type) {
        super(type);
    }

    public final void set(String key, String value) {
        record.put(key, value);
    }

    public final String getValue(String key) {
        return record.get(key);
    }

    public final Map<String, String> getRecord() {
        return record;
    }

    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(record.size());
        for (Map.Entry<String, String> e : record.entrySet()) {
            writeString(out, e.getKey());
            writeString(out, e.getValue());
        }
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
        for (int n = in.readInt(); n > 0; n--) {
            // Arguments evaluate left to right, so the key is read before its value; a repeated
            // key keeps the last value.
            record.put(readString(in), readString(in));
        }
    }
}
