package com.syrolia.rsf.serial;

/**
 * Data notice; no body.
 */
public class DataMessage extends ChannelMessage {

    /**
     * Type code 8, distinct from every other message class here; no body.
     */
    public DataMessage() {
        super(8);
    }
}
