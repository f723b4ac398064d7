package com.syrolia.rsf.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Server to registry client: a device record; action 0 add, 1 update, 2 remove.
 */
public class DeviceUpdate extends KeyValueResponse {

    /**
     * Written before the record, so readBody must read it first too; readBody passes length on
     * unchanged.
     */
    private int action;

    public DeviceUpdate() {
        super(17);
    }

    public final void setType(int action) {
        this.action = action;
    }

    public final int getAction() {
        return action;
    }

    /**
     * Properties and services merge into the one inherited record that follows the action on the
     * wire.
     */
    public final void setProperties(Map<String, String> properties) {
        record.putAll(properties);
    }

    public final void setServices(Map<String, String> services) {
        record.putAll(services);
    }

    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(action);
        super.writeBody(out);
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
        action = in.readInt();
        super.readBody(in, length);
    }
}
