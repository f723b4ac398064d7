package com.syrolia.rpm.debuglog.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrolia.rsf.core.Connection;
import java.awt.EventQueue;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The request rules of DebugLogProtocol, against a peer that answers by hand over a socket. */
class DebugLogProtocolTest {
    private static final int FILP = 0x46494C50;
    private final CountDownLatch opened = new CountDownLatch(1);
    private final List<String> entries = new CopyOnWriteArrayList<>();
    private DebugLogProtocol protocol;
    private Connection connection;
    private Socket phone;
    private DataInputStream fromClient;
    private DataOutputStream toClient;

    @BeforeEach
    void connect() throws Exception {
        // The listening socket serves only this one accept; the client and accepted sockets
        // outlive the try.
        try (ServerSocket server = new ServerSocket(0)) {
            // Connecting before accept works because the connection waits in the backlog.
            Socket client = new Socket("localhost", server.getLocalPort());
            phone = server.accept();
            protocol = new DebugLogProtocol(new DebugLogListener() {
                public void onOpen() { opened.countDown(); }
                public void onLogEntry(String logName, String message) { entries.add(logName + ": " + message); }
                public void onLogData(String logData) { }
                public void onClose() { }
            });
            connection = new Connection(client.getInputStream(), client.getOutputStream(), protocol);
            connection.start();
        }
        fromClient = new DataInputStream(phone.getInputStream());
        toClient = new DataOutputStream(phone.getOutputStream());
        // The protocol must report open through the listener within two seconds, before any test
        // request.
        assertTrue(opened.await(2, TimeUnit.SECONDS));
    }

    @AfterEach
    void close() throws IOException {
        phone.close();
        connection.disconnect();
    }

    /** Reads one request and returns its PDU id and payload as text. */
    private String[] readRequest() throws IOException {
        // Each frame is the magic int, the PDU id, the payload length, then the payload.
        assertEquals(FILP, fromClient.readInt());
        int pduId = fromClient.readInt();
        byte[] payload = new byte[fromClient.readInt()];
        fromClient.readFully(payload);
        return new String[] {Integer.toHexString(pduId), new String(payload)};
    }

    private void answer(int pduId, int... ints) throws IOException {
        toClient.writeInt(FILP);
        toClient.writeInt(pduId);
        // Four bytes for each int in the payload.
        toClient.writeInt(ints.length * 4);
        for (int i : ints) {
            toClient.writeInt(i);
        }
        toClient.flush();
    }

    private Thread peer(int pduId, int... ints) {
        Thread t = new Thread(() -> {
            try {
                readRequest();
                // Errors are dropped: the socket closes at teardown while this thread may still
                // run.
                answer(pduId, ints);
            } catch (IOException e) {
            }
        });
        t.start();
        return t;
    }

    @Test
    void anAckPassesAndARefusalBecomesAnError() throws Exception {
        assertTimeoutPreemptively(Duration.ofSeconds(4), () -> {
            peer(0x41434B20);
            protocol.clearLog("app.log");

            peer(0x4E41434B, 7);
            IOException refused = assertThrows(IOException.class, () -> protocol.startLog("nope.log"));
            assertEquals("Operation rejected 7", refused.getMessage());
        });
    }

    @Test
    void aLineThatComesBeforeTheAnswerGoesToItsLogAndTheAnswerStillCounts() throws Exception {
        assertTimeoutPreemptively(Duration.ofSeconds(4), () -> {
            new Thread(() -> {
                try {
                    readRequest();
                    toClient.writeInt(FILP);
                    toClient.writeInt(0x4E454644);
                    toClient.writeInt(4 + 7 + 4 + 7);
                    toClient.writeInt(7);
                    toClient.writeBytes("app.log");
                    toClient.writeInt(7);
                    toClient.writeBytes("line 1\n");
                    answer(0x4E41434B, 7);
                } catch (IOException e) {
                }
            }).start();
            IOException refused = assertThrows(IOException.class, () -> protocol.startLog("app.log"));
            assertEquals("Operation rejected 7", refused.getMessage());
            assertEquals(List.of("app.log: line 1\n"), entries);
        });
    }

    @Test
    void anAnswerThatNeverComesTimesOutOnTheEventThreadAndTheNextRequestIsSent() throws Exception {
        AtomicReference<Exception> failure = new AtomicReference<>();
        // The request is made on the event thread and must time out there within the nine-second
        // limit.
        assertTimeoutPreemptively(Duration.ofSeconds(9), () -> EventQueue.invokeAndWait(() -> {
            try {
                protocol.startLog("slow.log");
            } catch (IOException e) {
                failure.set(e);
            }
        }));
        assertEquals("Operation timed out", failure.get().getMessage());
        // The timed-out request was still sent; reading it here leaves the next request for the
        // late peer.
        assertEquals("53544146", readRequest()[0]);

        Thread late = peer(0x41434B20);
        assertTimeoutPreemptively(Duration.ofSeconds(4), () -> protocol.clearLog("next.log"));
        // Lets the peer thread end before teardown closes the socket.
        late.join(1000);
    }
}
