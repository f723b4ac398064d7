package com.syrolia.rsf.serial;

/**
 * Negative reply (request id echoed) or refusal of a session.
 */
public class DisconnectMessage extends ChannelMessage {

    /**
     * Type code 11, distinct from every other message class here; no body.
     */
    public DisconnectMessage() {
        super(11);
    }
}
