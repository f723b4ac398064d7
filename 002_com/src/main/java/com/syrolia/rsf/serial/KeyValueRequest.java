package com.syrolia.rsf.serial;

import java.util.Map;

/**
 * Peer to server after ReadyMessage: "Type" (Device, Service, Registry) and the peer's properties.
 */
public class KeyValueRequest extends KeyValueResponse {

    public KeyValueRequest() {
        super(2);
    }

    public final String get(String key) {
        return record.get(key);
    }

    public final void put(String key, String value) {
        record.put(key, value);
    }

    public final void remove(String key) {
        record.remove(key);
    }

    /**
     * The live record, not a copy: changes made through it are what writeBody sends.
     */
    public final Map<String, String> getValues() {
        return record;
    }
}
