package com.syrolia.rsf.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Version;
import com.syrolia.rsf.serial.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: a phone or a client that speaks the rsf.serial messages to the server over TCP. */
final class Peer implements AutoCloseable {
    /**
     * Marks the end of input. It is compared by identity, so a real CloseRequest from the server
     * is not taken for it.
     */
    private static final Message EOF = new CloseRequest();
    private final Socket socket;
    private final DataOutputStream out;
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

    Peer(int port) throws IOException {
        socket = new Socket("localhost", port);
        out = new DataOutputStream(socket.getOutputStream());
        // Only these message types can be read. Anything else is never queued as a message.
        CommandRegistry reader = new CommandRegistry();
        for (Message m : new Message[] { new ReadyMessage(), new ConnectAckMessage(), new DisconnectMessage(),
                new HeartbeatMessage(), new ChannelAssignMessage(), new ChannelOpenMessage(), new InfoCommand(),
                new DisconnectChannelMessage(), new DeviceUpdate(), new IntRecord(), new ImagePartMessage(),
                new KeyValueResponse(), new ResendRequest(), new CloseRequest() }) {
            reader.register(m);
        }
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // Any IOException, including the one from close(), ends the reader with EOF. As a daemon
        // thread it never keeps the JVM alive.
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    received.add(reader.read(in));
                }
            } catch (IOException e) {
                received.add(EOF);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Opens a session: waits for ReadyMessage and introduces itself with key=value pairs. */
    static Peer login(int port, String... keyValues) throws Exception {
        Peer p = new Peer(port);
        p.expect(ReadyMessage.class);
        KeyValueRequest kv = new KeyValueRequest();
        // Arguments come in key, value pairs. An odd count throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            kv.put(keyValues[i], keyValues[i + 1]);
        }
        p.send(kv);
        return p;
    }

    static Peer device(int port, String serial) throws Exception {
        Peer p = login(port, "Type", "Device", "Serial", serial, "Firmware", "1.0", "MachineId", "1f",
                "Bearer", "TCP", "Version", "4.18.1800");
        p.expect(ConnectAckMessage.class);
        return p;
    }

    /** Announces a service and returns the slot the server assigns. */
    int announce(String service) throws Exception {
        // The slot is the channel the server assigns, and its reply must name the same service.
        send(new RelayRequest(service, "start", new Version("4.18.1800")));
        ChannelAssignMessage a = expect(ChannelAssignMessage.class);
        assertEquals(service, a.getServiceName());
        return a.getChannel();
    }

    void send(Message m) throws IOException {
        // Locked so that frames sent from different threads don't interleave.
        synchronized (out) {
            m.write(out);
            out.flush();
        }
    }

    /** Sends the message with its checksum spoilt. */
    void sendWithBadCrc(Message m) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        m.write(new DataOutputStream(frame));
        byte[] bytes = frame.toByteArray();
        // Only the last byte changes. Everything before it is the frame as written.
        bytes[bytes.length - 1] ^= 1;
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }

    /** Next message other than Ready/Heartbeat, which must be of the given type (5 s at most). */
    <T extends Message> T expect(Class<T> type) throws InterruptedException {
        Message m;
        do {
            m = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(m, "no " + type.getSimpleName() + " within 5 s");
        } while (m != EOF && m.getClass() != type && (m instanceof HeartbeatMessage || m instanceof ReadyMessage));
        return expectIs(type, m);
    }

    /** Next message of the given type; others before it are skipped (5 s at most). */
    <T extends Message> T await(Class<T> type) throws InterruptedException {
        Message m;
        do {
            m = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(m, "no " + type.getSimpleName() + " within 5 s");
        } while (m != EOF && m.getClass() != type);
        return expectIs(type, m);
    }

    private static <T extends Message> T expectIs(Class<T> type, Message m) {
        // EOF counts as a null class, so the failure reads "connection closed".
        assertEquals(type, m == EOF ? null : m.getClass(), m == EOF ? "connection closed" : "wrong message");
        return type.cast(m);
    }

    /** True if the server closes the connection within 5 s (messages before that are skipped). */
    boolean closedByServer() throws InterruptedException {
        // Each poll waits 5 s afresh. A steady stream of messages can keep this going past 5 s.
        for (Message m; (m = received.poll(5, TimeUnit.SECONDS)) != null;) {
            if (m == EOF) {
                return true;
            }
        }
        return false;
    }

    public void close() throws IOException {
        socket.close();
    }
}
