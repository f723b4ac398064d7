package com.syrolia.rsf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrolia.rsf.serial.HeartbeatMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The keep-alive of every open session: heartbeat after a silent period, drop at the third. */
class KeepAliveTest {

    @Test
    void sendsHeartbeatWhenSilentAndDisconnectsAtTheThirdSilentPeriod() throws Exception {
        AtomicInteger disconnects = new AtomicInteger();
        Protocol protocol = new Protocol() {
            public Message readMessage(DataInputStream in) {
                return null;
            }

            public void onConnect() {
            }

            public void onDisconnect() {
                disconnects.incrementAndGet();
            }
        };
        Connection connection = new Connection(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), protocol);
        AbstractProtocol$AbstractTimeoutableState state = new AbstractProtocol$AbstractTimeoutableState(protocol) {
        };
        // Timing starts at onEnter. onExit in finally runs even when an assertion fails.
        state.onEnter(null);
        try {
            // The first silent period queues a heartbeat. take blocks until it is there.
            state.onTimeout();
            assertTrue(connection.sendQueue.take() instanceof HeartbeatMessage);
            state.onMessage(new HeartbeatMessage()); // input starts the count again
            // Two silent periods after input: no disconnect yet.
            state.onTimeout();
            state.onTimeout();
            assertEquals(0, disconnects.get());
            // The third one disconnects, exactly once.
            state.onTimeout();
            assertEquals(1, disconnects.get());
        } finally {
            state.onExit();
        }
    }
}
