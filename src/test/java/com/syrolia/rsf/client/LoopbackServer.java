package com.syrolia.rsf.client;

import static org.junit.jupiter.api.Assertions.fail;

import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.RegistryClient;
import com.syrolia.rsf.client.registry.ConnectOptions;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.server.Authenticator;
import com.syrolia.rsf.server.ConnectionManager;
import com.syrolia.rsf.server.database.AllowAllFilter;
import com.syrolia.rsf.server.database.User;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The embedded RSF server on a free loopback port, started once for the test run, and waits with
 * a timeout.
 */
public final class LoopbackServer {

    /**
     * Zero means the server is not started. It is started once per JVM and never stopped.
     */
    private static int port;

    public static synchronized int port() throws Exception {
        if (port == 0) {
            // Binding port 0 gets a free port from the system. The probe is closed so the server
            // can bind it.
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
            com.syrolia.rsf.server.Main.startServer(port);
        }
        return port;
    }

    /** Makes the server refuse every login, or accept all again. */
    public static void refuseLogins(boolean refuse) throws Exception {
        // Makes sure the server is running before its authenticator is replaced.
        port();
        // The authenticator is server-wide. Callers refuse in a try and accept again in finally,
        // or later logins fail too.
        ConnectionManager.setAuthenticator(!refuse ? new AllowAllFilter() : new Authenticator() {
            public boolean authenticateUser(User user, String password) {
                return false;
            }

            public boolean authorizeUserForDevice(User user, int deviceId) {
                return true;
            }

            public boolean isAddressAllowed(String address) {
                return true;
            }
        });
    }

    public static ConnectionParams params() throws Exception {
        ConnectionParams params = new ConnectionParams();
        params.port = port();
        params.username = "tester";
        return params;
    }

    /** A registry client logged in as "tester", its events collected in {@code events}. */
    public static RegistryClient registry(BlockingQueue<Event> events) throws Exception {
        RegistryClient registry = new RegistryClient();
        registry.addListener(events::add);
        ConnectOptions options = new ConnectOptions(params());
        // Needed so that Product images arrive. RegistryClientTest waits for one.
        options.fetchImages = true;
        registry.connect(options);
        return registry;
    }

    /** The device with this serial once the registry lists it with {@code services} services. */
    public static Device device(RegistryClient registry, String serial, int services) {
        // Polls, because a device can be listed before all its services are.
        return await(() -> {
            for (Device device : registry.getStore().listDevices()) {
                if (device.getSerial().equals(serial) && countServices(device) == services) {
                    return device;
                }
            }
            return null;
        });
    }

    private static int countServices(Device device) {
        int n = 0;
        // Only these four names are counted. A service under any other name never adds to the
        // total that device() waits for.
        for (String name : new String[] {"ScreenAccess", "Events", "DebugLog", "FileTransfer"}) {
            n += device.findService(name) != null ? 1 : 0;
        }
        return n;
    }

    /** The next event of this type, skipping others. */
    public static Event next(BlockingQueue<Event> events, int type) throws InterruptedException {
        return next(events, type, null);
    }

    /** The next event of this type and, unless null, this data, skipping others. */
    public static Event next(BlockingQueue<Event> events, int type, Object data) throws InterruptedException {
        // One 5 s deadline covers all the polls. Events of other types or data are dropped, not
        // put back.
        long end = System.currentTimeMillis() + 5000;
        for (long left = 5000; left > 0; left = end - System.currentTimeMillis()) {
            Event event = events.poll(left, TimeUnit.MILLISECONDS);
            if (event != null && event.type == type && (data == null || data.equals(event.data))) {
                return event;
            }
        }
        // fail throws. The return only fits it in place of a value.
        return fail("no event " + type);
    }

    /**
     * Null means "not yet", so a supplier for a boolean must map false to null. It polls every 20
     * ms for 5 s, and an interrupt ends the wait as a failure.
     */
    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException exc) {
                break;
            }
        }
        return fail("timed out");
    }

    public static BlockingQueue<Event> queue() {
        return new LinkedBlockingQueue<>();
    }
}
