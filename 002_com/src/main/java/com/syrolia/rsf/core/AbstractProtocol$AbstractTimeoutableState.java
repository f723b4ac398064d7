/*
 * Base protocol state that watches for inactivity. Entering it starts a 10-second timer and each
 * received message resets the miss count. Each expiry queues a heartbeat and re-arms the timer
 * until three pass in a row, then the protocol disconnects. Leaving the state cancels the timer.
 */
package com.syrolia.rsf.core;

import com.syrolia.log.Log;
import com.syrolia.rsf.serial.HeartbeatMessage;

public abstract class AbstractProtocol$AbstractTimeoutableState extends ProtocolState implements Timeoutable {
    private final Message heartbeat = new HeartbeatMessage();
    private int inactivityCount;
    private Protocol protocol;

    public AbstractProtocol$AbstractTimeoutableState(Protocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void onEnter(Message message) {
        this.inactivityCount = 0;
        TimeoutScheduler.schedule(this, 10000L);
    }

    @Override
    public void onExit() {
        TimeoutScheduler.cancel(this);
    }

    @Override
    public void onMessage(Message message) {
        this.inactivityCount = 0;
    }

    public final void onTimeout() {
        this.inactivityCount++;
        // Because each message resets the count, the third silent expiry, about 30 seconds after
        // the last message, reaches the disconnect branch.
        if (this.inactivityCount < 3) {
            this.protocol.connection.enqueueIfNewType(this.heartbeat);
            TimeoutScheduler.schedule(this, 10000L);
            return;
        }
        Log.severe("Inactivity timeout for " + this.protocol.connection.getName() + ". Connection closing.");
        this.protocol.onDisconnect();
    }
}
