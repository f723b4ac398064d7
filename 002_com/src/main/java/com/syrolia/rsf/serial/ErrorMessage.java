package com.syrolia.rsf.serial;

/**
 * Server to service client: the session failed.
 */
public class ErrorMessage extends ChannelMessage {

    /**
     * Type code 9, distinct from every other message class here; no body.
     */
    public ErrorMessage() {
        super(9);
    }
}
