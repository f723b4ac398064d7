package com.syrolia.rpm.screenaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrolia.rpm.events.EventListener;
import com.syrolia.rpm.events.EventsService;
import com.syrolia.rsf.client.ConnectionParams;
import com.syrolia.rsf.client.registry.ConnectOptions;
import com.syrolia.rsf.client.registry.RegistryClient;
import com.syrolia.rsf.server.Main;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import phone.Phone;
import phone.PhoneScreen;
import phone.PhoneService;

/** ScreenAccess and EventsService through the embedded RSF server and the stand-in phone. */
class ScreenAccessTest {
    /**
     * Set up once in start and shared by every test: port, phone, its ScreenAccess service and the
     * device index.
     */
    static ConnectionParams params = new ConnectionParams();
    static Phone phone;
    static PhoneScreen screen;
    static int device;

    /** Records what ScreenAccess hands on. */
    static final class Engine implements ScreenEngine {
        /**
         * Completed by init with the settings the phone sent; open waits on it.
         */
        final CompletableFuture<Map<Integer, String>> opened = new CompletableFuture<>();
        /**
         * The format of each pushed frame is queued so a test can wait for a given depth.
         */
        final BlockingQueue<Integer> frames = new LinkedBlockingQueue<>();
        int count, width, height;
        public void pushFrame(int index, Dimension size, int format) { frames.add(format); }
        public void resize(int index, Dimension size) {}
        public void init(int count, int width, int height, int fps, Map<Integer, String> settings) {
            this.count = count;
            this.width = width;
            this.height = height;
            opened.complete(settings);
        }
        public void refused() {}
        public void shutdown() {}
        public void sendCommand(String type, String data) {}

        /**
         * Drops frames of other depths until one of this depth comes; -1 if none within 10 s in
         * all.
         */
        int frameOfDepth(int depth) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            Integer f;
            while ((f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null && f != depth) {
            }
            return f == null ? -1 : f;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // A free port is found by binding 0, and the socket is closed before the server takes the
        // port.
        try (ServerSocket s = new ServerSocket(0)) {
            params.port = s.getLocalPort();
        }
        Main.startServer(params.port);
        Map<String, PhoneService> services = Phone.services();
        screen = (PhoneScreen) services.get("ScreenAccess");
        // The serial is "35" followed by the port.
        phone = new Phone("localhost", params.port, "35" + params.port, services);
        phone.start();
        CompletableFuture<Integer> added = new CompletableFuture<>();
        RegistryClient registry = new RegistryClient();
        // The event of type 6 carries the device index; the registry is closed once it is known.
        registry.addListener(e -> { if (e.type == 6) added.complete((Integer) e.data); });
        registry.connect(new ConnectOptions(params));
        device = added.get(10, TimeUnit.SECONDS);
        registry.close();
    }

    @AfterAll
    static void stop() {
        phone.close();
    }

    static ScreenAccess open(Engine engine) throws Exception {
        ScreenAccess access = new ScreenAccess(engine);
        // start returns before the screen is open; init is awaited for up to 10 s.
        access.start(params, device);
        engine.opened.get(10, TimeUnit.SECONDS);
        return access;
    }

    @Test
    void openGivesScreensAndFramesDecodeAndQualityReachesPhone() throws Exception {
        Engine engine = new Engine();
        ScreenAccess access = open(engine);
        assertEquals(1, engine.count);
        assertEquals(new Dimension(240, 320), access.getScreenSize());
        // Before anything is stored, the settings hold no value for 3559206.
        assertFalse(engine.opened.get().containsKey(3559206));
        // The first frames come at depth 5, so the RGB565 check below reads one of them.
        assertEquals(5, engine.frameOfDepth(5));
        assertEquals(new Dimension(240, 320), access.getFrameSize(0));
        // the phone's background band at y 296..303 is (20, 114, 218); RGB565 gives back (23, 115, 223)
        assertEquals(0xFF1773DF, access.getScreen(0).getRGB(5, 300));

        // Quality 1 gives depth 1 frames; a grey pixel has equal red and blue.
        access.setQuality(1, true);
        assertEquals(1, engine.frameOfDepth(1));
        int grey = access.getScreen(0).getRGB(5, 300);
        assertEquals(grey & 0xFF, (grey >> 16) & 0xFF);
        // Depth 5 is asked for again.
        access.setQuality(5, false);

        access.setStringOption(3559206, "not-a-code");
        for (int i = 0; i < 100 && !screen.last.equals("stored 3559206"); i++) {
            Thread.sleep(50);
        }
        access.stop();
        // A new session must get the stored value among the settings at init.
        Engine again = new Engine();
        ScreenAccess second = open(again);
        assertEquals("not-a-code", again.opened.get().get(3559206));
        second.stop();
    }

    @Test
    void keyReachesPhoneAndComesBackAsEvent() throws Exception {
        BlockingQueue<int[]> events = new LinkedBlockingQueue<>();
        EventsService service = new EventsService(new EventListener() {
            public void onEvent(int type, int index, int value) { events.add(new int[] { type, value }); }
            public void onEventExtended(int type, int index, int x, int y) {}
            public void onStop() {}
        });
        service.start(params, device);
        ScreenAccess access = open(new Engine());
        int[] event = null;
        // The key is sent again until an event comes back, at most 50 tries of 200 ms each.
        for (int i = 0; i < 50 && event == null; i++) {
            // Option 3 with 42 reaches the phone as "key down 42" and comes back as an event of
            // type 3, value 42.
            access.setIntOption(3, 42);
            event = events.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("key down 42", screen.last);
        assertTrue(event != null && event[0] == 3 && event[1] == 42);
        access.stop();
        service.stop();
    }

    @Test
    void installStreamsWithProgressAndCopiesByPath() throws Exception {
        ScreenAccess access = open(new Engine());
        // Only the last of the 40000 bytes is set, so reading it back shows the whole file
        // arrived.
        byte[] data = new byte[40000];
        data[39999] = 7;
        String name = "test-" + params.port + ".sis";
        BlockingQueue<Double> progress = new LinkedBlockingQueue<>();
        CountDownLatch done = new CountDownLatch(1);
        access.install(data, name, new ProgressListener() {
            public void onProgress(double percent) { progress.add(percent); }
            public void onError(String msg) {}
            public void onComplete() { done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Three progress calls, the last one 1.0.
        assertEquals(3, progress.size());
        assertEquals(1.0, (double) progress.toArray()[2]);
        File installed = new File(screen.folder, name);
        assertEquals(7, Files.readAllBytes(installed.toPath())[39999]);

        access.copyFile(installed.getPath(), "C:\\Data\\copy-" + name);
        File copy = new File(screen.folder, "Data/copy-" + name);
        assertTrue(copy.isFile());
        installed.delete();
        copy.delete();
        // With the source deleted the copy must fail with an IOException whose message starts
        // "Copy failed".
        IOException refused = assertThrows(IOException.class,
                () -> access.copyFile(installed.getPath(), "C:\\Data\\again-" + name));
        assertTrue(refused.getMessage().startsWith("Copy failed"));
        access.stop();
    }
}
