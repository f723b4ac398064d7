package com.syrolia.rsf.serial;

/**
 * Keep-alive, sent after 10 s without input.
 */
public class HeartbeatMessage extends ChannelMessage {

    /**
     * Type code 5, distinct from every other message class here; no body.
     */
    public HeartbeatMessage() {
        super(5);
    }
}
