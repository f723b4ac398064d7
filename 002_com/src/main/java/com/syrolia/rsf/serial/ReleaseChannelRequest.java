package com.syrolia.rsf.serial;

/**
 * Device to server: the service on this channel (slot) is withdrawn.
 */
public class ReleaseChannelRequest extends ChannelMessage {

    /**
     * Type code 10, distinct from every other message class here; no body.
     */
    public ReleaseChannelRequest() {
        super(10);
    }
}
