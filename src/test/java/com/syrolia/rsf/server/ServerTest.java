package com.syrolia.rsf.server;

import static org.junit.jupiter.api.Assertions.*;

import com.syrolia.rsf.client.LoopbackServer;
import com.syrolia.rsf.connectivity.TcpDispatcherThread;
import com.syrolia.rsf.serial.*;
import com.syrolia.rsf.server.database.Device;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The embedded server (Main.startServer, in-memory StubDatabase) with phones and clients on loopback. */
class ServerTest {

    /**
     * All tests share one server and its registry, so each test uses a serial of its own and never
     * relies on what another test left behind.
     */
    static int port;

    @BeforeAll
    static void start() throws Exception {
        port = LoopbackServer.port();
    }

    /**
     * Gives the registry's id for a serial. The match is exact and case-sensitive, so the phone
     * must have registered under this very spelling before this is called.
     */
    static int deviceId(String serial) {
        for (Device d : ConnectionManager.getInstance().getRegistry().getDevices()) {
            if (d.getProperty("Serial").equals(serial)) {
                return d.getUniqueId();
            }
        }
        // fail always throws; its generic return type only lets it stand as the return value.
        return fail("device " + serial + " not registered");
    }

    /** A service client logged in as "ann" that has asked for the service of the device with this serial. */
    static Peer openService(String serial, String service) throws Exception {
        Peer client = Peer.login(port, "Type", "Service", "Identity", "ann", "Password", "x");
        // The login must be acknowledged before the ConnectRequest is sent.
        client.expect(ConnectAckMessage.class);
        ConnectRequest open = new ConnectRequest();
        open.setDeviceId(deviceId(serial));
        open.setName(service);
        client.send(open);
        return client;
    }

    /**
     * With FetchImages on, the model record comes first, then its image in a single part whose id
     * is the model's UniqueId, and only then the device itself.
     */
    @Test
    void registryClientListsDeviceWithModelAndImage() throws Exception {
        try (Peer phone = Peer.device(port, "350000000000001")) {
            phone.announce("ScreenAccess");
            try (Peer client = Peer.login(port, "Type", "Registry", "Identity", "ann", "Password", "x",
                    "FetchImages", "true")) {
                client.expect(ConnectAckMessage.class);
                IntRecord model = client.expect(IntRecord.class);
                assertEquals("Unknown", model.getValue("Name"));
                ImagePartMessage image = client.expect(ImagePartMessage.class);
                assertTrue(image.isFirst() && image.isLast());
                assertEquals(model.getValue("UniqueId"), image.getImageId().toString());
                assertArrayEquals(getClass().getResourceAsStream("/Unknown.png").readAllBytes(), image.getData());
                DeviceUpdate listed = client.expect(DeviceUpdate.class);
                // Action 0 lists a device. The phone's CloseRequest below produces action 2 for
                // the same client.
                assertEquals(0, listed.getAction());
                assertEquals("350000000000001", listed.getValue("Serial"));
                assertEquals("ScreenAccess", listed.getValue("ServiceName0"));
                assertEquals("Unknown", listed.getValue("Name"));

                phone.send(new CloseRequest());
                assertEquals(2, client.expect(DeviceUpdate.class).getAction());
            }
        }
    }

    @Test
    void registryClientFetchesAModelImageOnRequest() throws Exception {
        try (Peer client = Peer.login(port, "Type", "Registry", "Identity", "ann", "Password", "x",
                "FetchImages", "false")) {
            client.expect(ConnectAckMessage.class);
            FetchImageRequest fetch = new FetchImageRequest();
            // Product id 1 is answered with image id 1, carrying the same bytes the "Unknown"
            // model gets.
            fetch.setProductId(1);
            client.send(fetch);
            ImagePartMessage image = client.await(ImagePartMessage.class);
            assertEquals(1, image.getImageId().intValue());
            assertArrayEquals(getClass().getResourceAsStream("/Unknown.png").readAllBytes(), image.getData());
        }
    }

    @Test
    void serviceChannelCarriesBytesBothWaysAndClosesOnTheDevice() throws Exception {
        try (Peer phone = Peer.device(port, "350000000000002")) {
            int slot = phone.announce("Echo");
            try (Peer client = openService("350000000000002", "Echo")) {
                // The slot that announce returned is the channel id on both sides of the
                // connection.
                assertEquals(slot, client.expect(ConnectAckMessage.class).getChannelId());
                assertEquals(slot, phone.expect(ChannelOpenMessage.class).getChannel());

                InfoCommand up = new InfoCommand();
                up.setChannelId(slot);
                // The length argument is the byte count of the string: 4 here and 5 below.
                up.setData("ping".getBytes(), 4);
                client.send(up);
                assertEquals("ping", new String(phone.expect(InfoCommand.class).getData()));

                InfoCommand down = new InfoCommand();
                down.setChannelId(slot);
                down.setData("pong!".getBytes(), 5);
                phone.send(down);
                InfoCommand got = client.expect(InfoCommand.class);
                assertEquals("pong!", new String(got.getData()));
                assertTrue(got.isCrcValid());

                // The client's close reaches the phone as a DisconnectChannelMessage for the same
                // slot.
                client.send(new CloseRequest());
                assertEquals(slot, phone.expect(DisconnectChannelMessage.class).getChannel());
            }
        }
    }

    /**
     * Before the introduction, any message is answered with DisconnectMessage, which carries the
     * refused message's request id (77 here).
     */
    @Test
    void handshakeRefusesAMessageOtherThanTheIntroduction() throws Exception {
        try (Peer peer = new Peer(port)) {
            peer.expect(ReadyMessage.class);
            HeartbeatMessage early = new HeartbeatMessage();
            early.setRequestId(77);
            peer.send(early);
            assertEquals(77, peer.expect(DisconnectMessage.class).getRequestId());
        }
    }

    /**
     * Serials are compared without case, so "...a" collides with "...A". The count below must stay
     * at one.
     */
    @Test
    void secondDeviceWithTheSameSerialIsRefused() throws Exception {
        try (Peer first = Peer.device(port, "35000000000000A")) {
            try (Peer second = Peer.login(port, "Type", "Device", "Serial", "35000000000000a")) {
                second.expect(DisconnectMessage.class);
                assertTrue(second.closedByServer());
            }
            assertEquals(1, ConnectionManager.getInstance().getRegistry().getDevices().stream()
                    .filter(d -> d.getProperty("Serial").equalsIgnoreCase("35000000000000A")).count());
        }
    }

    @Test
    void releasedChannelFreesItsSlotAndService() throws Exception {
        try (Peer phone = Peer.device(port, "350000000000003")) {
            int slot = phone.announce("Events");
            ReleaseChannelRequest release = new ReleaseChannelRequest();
            release.setChannel(slot);
            phone.send(release);
            phone.send(new HeartbeatMessage()); // handled after the release
            // Gives the server time to handle the release before its tables are read.
            Thread.sleep(300);
            assertNull(ConnectionManager.getInstance().getClientBySlot(slot));
            // Reads the private field "registry" by reflection as a SlotTable, so renaming that
            // field or changing its type breaks this test.
            java.lang.reflect.Field table = ConnectionManager.class.getDeclaredField("registry");
            table.setAccessible(true);
            assertNull(((SlotTable) table.get(ConnectionManager.getInstance())).getSlot(slot), "slot still taken");

            // Once the service is released, a request for it ends in a disconnect.
            try (Peer client = openService("350000000000003", "Events")) {
                client.expect(DisconnectMessage.class);
                assertTrue(client.closedByServer());
            }
        }
    }

    @Test
    void dispatcherStopsWhenInterrupted() throws Exception {
        int free;
        // The probe socket is closed before the dispatcher binds, so its port is only likely to be
        // free.
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            free = probe.getLocalPort();
        }
        TcpDispatcherThread dispatcher = new TcpDispatcherThread(new ServerProtocolFactory(), free);
        dispatcher.start();
        try (java.net.Socket first = new java.net.Socket("localhost", free)) {
            Thread.sleep(500); // past the pause after an accept, so the dispatcher waits in the next one
            dispatcher.interrupt();
            // A blocking ServerSocket.accept does not wake on Thread.interrupt. This connection
            // makes it return, so the dispatcher can see the interrupt.
            try (java.net.Socket second = new java.net.Socket("localhost", free)) {
                // Bounded, so a dispatcher that keeps running fails the assertion below instead of
                // hanging the test.
                dispatcher.join(3000);
            }
        }
        assertFalse(dispatcher.isAlive(), "dispatcher still accepting");
    }

    @Test
    void badCrcAsksTheDeviceToResend() throws Exception {
        try (Peer phone = Peer.device(port, "350000000000004")) {
            int slot = phone.announce("Echo");
            try (Peer client = openService("350000000000004", "Echo")) {
                client.expect(ConnectAckMessage.class);
                phone.expect(ChannelOpenMessage.class);

                InfoCommand data = new InfoCommand();
                data.setChannelId(slot);
                data.setData(new byte[] { 1, 2, 3 }, 3);
                // The server answers a device message that fails its CRC with a ResendRequest for
                // that channel, sent to the phone.
                phone.sendWithBadCrc(data);
                assertEquals(slot, phone.expect(ResendRequest.class).getChannel());
            }
        }
    }
}
