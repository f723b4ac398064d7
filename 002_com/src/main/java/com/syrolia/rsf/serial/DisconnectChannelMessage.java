package com.syrolia.rsf.serial;

/**
 * Either way: the channel (slot) is closed.
 */
public class DisconnectChannelMessage extends ChannelMessage {

    /**
     * Type code 13, distinct from every other message class here; no body.
     */
    public DisconnectChannelMessage() {
        super(13);
    }
}
