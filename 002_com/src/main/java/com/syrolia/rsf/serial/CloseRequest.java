package com.syrolia.rsf.serial;

/**
 * Either side: the sender is leaving; the session closes.
 */
public class CloseRequest extends ChannelMessage {

    public CloseRequest() {
        // Type 3 has no body; only the header ints are sent.
        super(3);
    }
}
