package com.syrolia.rsf.serial;

/**
 * Probe from a device; a serial link opens with it, Ping, Heartbeat or InfoCommand.
 */
public class PingCommand extends ChannelMessage {

    /**
     * Type code 4, distinct from every other message class here; no body.
     */
    public PingCommand() {
        super(4);
    }
}
