package com.syrolia.rsf.serial;

/**
 * Server to device: a client is attached to this channel (slot).
 */
public class ChannelOpenMessage extends ChannelMessage {

    public ChannelOpenMessage() {
        // Type 12 has no body, so the frame carries bodyLength 0 and the checksum of an empty
        // body.
        super(12);
    }
}
