package com.syrolia.rsf.server;

import static org.junit.jupiter.api.Assertions.*;

import com.syrolia.rsf.AppConfig;
import com.syrolia.rsf.client.LoopbackServer;
import com.syrolia.rsf.serial.*;
import com.syrolia.rsf.server.database.Device;
import com.syrolia.rsf.server.database.StorageManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server on its SQL store (the local MariaDB that .ci/run prepares) with reservations on, started
 * as Main.main starts it (StorageManager.start with AppConfig's resource), on a free port.
 */
class SqlServerTest {

    static int port;
    static String reservedSerial;
    static int reservedId;

    /**
     * Opens a new connection on every call, so callers close it with try-with-resources.
     */
    static Connection db() throws SQLException {
        return com.syrolia.rsf.server.database.ConnectionManager.openConnection();
    }

    /**
     * Builds 15 zero-padded digits from the clock. For example, nanoTime 1234567890123456789 gives
     * "567890123456789", and 42 gives "000000000000042".
     */
    static String newSerial() {
        return String.format("%015d", System.nanoTime() % 1000000000000000L);
    }

    @BeforeAll
    static void start() throws Exception {
        // The configuration must be loaded before db() can open a connection.
        com.syrolia.rsf.server.database.ConnectionManager.loadConfig(AppConfig.getDatabaseUrl());
        try (Connection c = db()) {
            // Alice holds a reservation for one stored device; Bob has none.
            c.createStatement().executeUpdate("INSERT IGNORE INTO users (login, displayname) VALUES ('alice', 'Alice'), ('bob', 'Bob')");
            reservedSerial = newSerial();
            // Each run stores a fresh device under a new serial, so rows left by earlier runs
            // don't clash with it.
            PreparedStatement dev = c.prepareStatement("INSERT INTO devices (serial, firmware, hwuid, model_id,"
                    + " description, rsf_properties) VALUES (?, '1.0', 31, 1, '', '')", Statement.RETURN_GENERATED_KEYS);
            dev.setString(1, reservedSerial);
            dev.executeUpdate();
            ResultSet keys = dev.getGeneratedKeys();
            keys.next();
            reservedId = keys.getInt(1);
            // The reservation runs from one minute ago to one hour ahead in UTC, so it is current
            // while the tests run.
            PreparedStatement res = c.prepareStatement("INSERT INTO reservations (user_id, device_id, begins, ends)"
                    + " SELECT id, ?, UTC_TIMESTAMP() - INTERVAL 1 MINUTE, UTC_TIMESTAMP() + INTERVAL 1 HOUR"
                    + " FROM users WHERE login='alice'");
            res.setInt(1, reservedId);
            res.executeUpdate();
        } catch (SQLException e) {
            // Skips the class instead of failing it. The server is never started, since abort
            // throws.
            Assumptions.abort("no MariaDB for the SQL store (run .ci/run): " + e.getMessage());
        }
        port = LoopbackServer.port();
        // Reservations are switched on before the store starts.
        System.setProperty("rsf.reservations", "true");
        StorageManager.start(AppConfig.getDatabaseUrl());
    }

    @Test
    void newDeviceIsStoredWithTagAndLogoutTime() throws Exception {
        String serial = newSerial();
        try (Peer phone = Peer.device(port, serial)) {
            phone.send(new CloseRequest());
            assertTrue(phone.closedByServer());
        }
        try (Connection c = db()) {
            PreparedStatement q = c.prepareStatement("SELECT d.firmware, d.hwuid, d.model_id, d.lastlogout, t.title"
                    + " FROM devices d, tag_devices td, tags t WHERE d.serial=? AND td.device_id=d.id AND td.tag_id=t.id");
            q.setString(1, serial);
            ResultSet rs = q.executeQuery();
            assertTrue(rs.next(), "device not stored");
            assertEquals("1.0", rs.getString(1));
            // 0x1f is 31, the same hwuid the setup stores.
            assertEquals(0x1f, rs.getInt(2));
            assertEquals(1, rs.getInt(3));
            assertNotNull(rs.getTimestamp(4), "no logout time");
            assertEquals("new", rs.getString(5));
        }
    }

    /**
     * Counts the database's open connections for this user. The count includes the connection
     * asking, which is open both before and after, so the comparison is fair.
     */
    static int openConnections() throws SQLException {
        try (Connection c = db()) {
            ResultSet rs = c.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER=SUBSTRING_INDEX(USER(), '@', 1)");
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void aDeviceWithoutMachineIdLeavesNoConnectionOpen() throws Exception {
        int before = openConnections();
        Device stored = new Device(reservedId);
        stored.setProperty("Firmware", "1.0");
        // Three rounds, so a connection left open by a failing call shows as growth in the count.
        for (int i = 0; i < 3; i++) {
            assertThrows(NumberFormatException.class, () -> StorageManager.getStore().updateDevice(stored));
            assertThrows(NumberFormatException.class,
                    () -> StorageManager.getStore().createDevice(Map.of("Serial", newSerial(), "Firmware", "1.0"), 1));
        }
        assertEquals(before, openConnections());
    }

    @Test
    void onlyTheUserWithAReservationSeesAndOpensTheDevice() throws Exception {
        try (Peer phone = Peer.device(port, reservedSerial)) {
            phone.announce("Echo");
            try (Peer alice = Peer.login(port, "Type", "Registry", "Identity", "alice", "Password", "x",
                    "FetchImages", "true")) {
                alice.expect(ConnectAckMessage.class);
                assertEquals("Unknown", alice.expect(IntRecord.class).getValue("Name"));
                assertTrue(alice.expect(ImagePartMessage.class).isLast());
                DeviceUpdate listed = alice.expect(DeviceUpdate.class);
                assertEquals(reservedSerial, listed.getValue("Serial"));
                // UniqueId is the device's id in the devices table.
                assertEquals("" + reservedId, listed.getValue("UniqueId"));
            }
            ConnectRequest open = new ConnectRequest();
            open.setDeviceId(reservedId);
            open.setName("Echo");
            try (Peer bob = Peer.login(port, "Type", "Service", "Identity", "bob", "Password", "x")) {
                bob.expect(ConnectAckMessage.class);
                bob.send(open);
                // Bob holds no reservation for the device, so his request is refused even though
                // the phone offers the service.
                bob.expect(DisconnectMessage.class);
            }
            try (Peer alice = Peer.login(port, "Type", "Service", "Identity", "alice", "Password", "x")) {
                alice.expect(ConnectAckMessage.class);
                alice.send(open);
                // Alice's reservation is current, so she gets a channel and the phone is told it
                // is open.
                assertTrue(alice.expect(ConnectAckMessage.class).getChannelId() > 0);
                phone.expect(ChannelOpenMessage.class);
            }
        }
    }
}
