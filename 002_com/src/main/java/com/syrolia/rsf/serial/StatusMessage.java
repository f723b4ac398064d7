package com.syrolia.rsf.serial;

/**
 * Status notice; no body.
 */
public class StatusMessage extends ChannelMessage {

    /**
     * Type code 7, distinct from every other message class here; no body.
     */
    public StatusMessage() {
        super(7);
    }
}
