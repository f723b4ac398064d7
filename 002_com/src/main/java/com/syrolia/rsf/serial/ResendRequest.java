package com.syrolia.rsf.serial;

/**
 * Server to device: the InfoCommand on this channel failed its CRC; send it again.
 */
public class ResendRequest extends ChannelMessage {

    /**
     * Type code 14, distinct from every other message class here; no body.
     */
    public ResendRequest() {
        super(14);
    }
}
