package com.syrolia.rsf.serial;

/**
 * Service notice; no body.
 */
public class ServiceMessage extends ChannelMessage {

    /**
     * Type code 6, distinct from every other message class here; no body.
     */
    public ServiceMessage() {
        super(6);
    }
}
