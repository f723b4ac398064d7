package com.syrolia.rsf.serial;

/**
 * Positive reply: a login accepted (request id echoed), a channel opened to a service client
 * (channel set), or a data message acknowledged on a serial link.
 */
public class ConnectAckMessage extends ChannelMessage {

    public ConnectAckMessage() {
        super(15);
    }

    public final int getChannelId() {
        // The channel id is the header's channel field; this type has no body.
        return getChannel();
    }
}
