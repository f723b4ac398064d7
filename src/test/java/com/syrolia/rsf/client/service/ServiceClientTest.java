package com.syrolia.rsf.client.service;

import static com.syrolia.rsf.client.LoopbackServer.await;
import static com.syrolia.rsf.client.LoopbackServer.next;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrolia.rsf.client.LoopbackServer;
import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.RegistryClient;
import com.syrolia.rsf.core.Event;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import phone.Phone;
import phone.PhoneService;

class ServiceClientTest {

    /**
     * Set by phone() and closed after each test. Tests that never call phone() leave both null.
     */
    private Phone phone;
    private RegistryClient registry;

    /** Starts a phone with these services and returns its unique id once the registry lists it. */
    private int phone(String serial, Map<String, PhoneService> services) throws Exception {
        registry = LoopbackServer.registry(LoopbackServer.queue());
        phone = new Phone("localhost", LoopbackServer.port(), serial, services);
        phone.start();
        // services.size() must equal what countServices finds, so every key has to be one of its
        // four names.
        return LoopbackServer.device(registry, serial, services.size()).getUniqueId();
    }

    private static ServiceClient open(int deviceId, String service, BlockingQueue<Event> events) throws Exception {
        ServiceConfig config = new ServiceConfig(LoopbackServer.params());
        config.deviceId = deviceId;
        config.name = service;
        ServiceClient client = new ServiceClient();
        client.addListener(events::add);
        client.connect(config);
        return client;
    }

    @AfterEach
    void closeAll() {
        // registry is set whenever phone is, since phone() sets both.
        if (phone != null) {
            phone.close();
            registry.close();
        }
    }

    @Test
    void singleByteReadsWaitPastAnEmptyBlock() throws Exception {
        // readInt must wait past the empty blocks, not take them as the end of input: bytes
        // 0,0,1,2 give 0x0102 = 258.
        Iterator<byte[]> blocks = List.of(new byte[0], new byte[] {0, 0}, new byte[0], new byte[] {1, 2}).iterator();
        DataInputStream in = new DataInputStream(new ChannelInputStream(new DataChannel() {
            public byte[] read() {
                return blocks.next();
            }

            public void write(byte[] data, int len) {
            }
        }));
        assertEquals(258, in.readInt());
    }

    @Test
    void aChannelCarriesBytesBothWaysUntilTheClientClosesIt() throws Exception {
        CountDownLatch phoneSawEnd = new CountDownLatch(1);
        // The latch falls only on EOFException. A read that returns -1 ends the loop without
        // counting down, and the test then fails.
        int id = phone("350000000000201", Map.of("DebugLog", (in, out) -> {
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = in.read(buf, 0, buf.length)) >= 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (EOFException end) {
                phoneSawEnd.countDown();
            }
        }));
        BlockingQueue<Event> events = LoopbackServer.queue();
        ServiceClient client = open(id, "DebugLog", events);
        next(events, 3);

        // 20000 bytes is more than the echo's 4096-byte buffer, so the data goes round several
        // times. The fixed seed keeps the data the same on every run.
        byte[] sent = new byte[20000];
        new Random(7).nextBytes(sent);
        OutputStream out = client.getOutputStream();
        out.write(sent);
        out.flush();
        byte[] back = new byte[sent.length];
        // readFully, because a single read may return only part.
        new DataInputStream(client.getInputStream()).readFully(back);
        assertArrayEquals(sent, back);

        client.close();
        next(events, 4);
        assertTrue(phoneSawEnd.await(5, TimeUnit.SECONDS));
    }

    @Test
    void aChannelClosedByThePhoneEndsTheClientAfterItsLastBytes() throws Exception {
        int id = phone("350000000000202", Map.of("DebugLog", (in, out) -> {
            // The handler writes and returns without reading anything.
            out.write("bye".getBytes());
            out.flush();
        }));
        BlockingQueue<Event> events = LoopbackServer.queue();
        ServiceClient client = open(id, "DebugLog", events);
        next(events, 3);
        DataInputStream in = new DataInputStream(client.getInputStream());
        byte[] bye = new byte[3];
        // The last bytes are delivered before the end event.
        in.readFully(bye);
        assertArrayEquals("bye".getBytes(), bye);
        next(events, 4);
        // Once the channel has ended, a read throws instead of returning -1.
        assertThrows(IOException.class, in::read);
    }

    @Test
    void aBusyOrMissingServiceRefusesTheChannel() throws Exception {
        int id = phone("350000000000203", Phone.services());
        BlockingQueue<Event> first = LoopbackServer.queue();
        ServiceClient holder = open(id, "Events", first);
        next(first, 3);
        // The registry must show "Events" busy before the second open, or that open could still
        // succeed.
        await(() -> registry.getStore().getDevice(id).isServiceBusy("Events") ? true : null);

        BlockingQueue<Event> second = LoopbackServer.queue();
        open(id, "Events", second);
        // A service already held, and one that doesn't exist, both give type 5.
        next(second, 5);
        next(second, 4);

        BlockingQueue<Event> third = LoopbackServer.queue();
        open(id, "NoSuchService", third);
        next(third, 5);
        holder.close();
    }

    @Test
    void aRefusedLoginEndsTheServiceClient() throws Exception {
        int id = phone("350000000000204", Phone.services());
        // Refused only after the phone is listed, so the phone's own login has already passed.
        LoopbackServer.refuseLogins(true);
        try {
            BlockingQueue<Event> events = LoopbackServer.queue();
            open(id, "Events", events);
            next(events, 2);
            next(events, 4);
        } finally {
            LoopbackServer.refuseLogins(false);
        }
    }
}
