package com.jallanor.imageexpo.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.syrolia.rsf.client.PortChecker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import phone.Phone;
import phone.PhoneScreen;
import phone.PhoneService;

/**
 * The ImageExpo service as its Main starts it, on a free port, with the RSF server on port 1200
 * (the embedded one when none runs) and a stand-in phone; every route over loopback HTTP.
 */
class HttpServiceTest {
    /**
     * The last eight digits change with the clock, so this run's phone can be told apart from
     * another process's.
     */
    static final String SERIAL = "3500000" + (System.nanoTime() / 1000 % 100000000);
    static String base;
    static Reply deviceBeforePhone, frameBeforePhone;
    static boolean ownServer;
    static Phone phone;
    static PhoneScreen screen;

    /** Status, content type and body of one answer. */
    record Reply(int status, String type, byte[] body) {
        String text() { return new String(body); }
        BufferedImage image() throws IOException { return ImageIO.read(new ByteArrayInputStream(body)); }
    }

    static Reply request(String method, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        int status = c.getResponseCode();
        // Statuses of 400 and up carry their body on the error stream, which may be null, as for
        // the body-less 501.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        byte[] body = in == null ? new byte[0] : in.readAllBytes();
        return new Reply(status, c.getContentType(), body);
    }

    static Reply get(String path) throws IOException {
        return request("GET", path);
    }

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Port 0 asks the system for a free port; the socket closes before Main binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        base = "http://localhost:" + port;
        // Checked before Main starts, since Main brings up the embedded server when port 1200 is
        // free.
        ownServer = !PortChecker.isPortInUse(1200);
        Main.main(new String[] { "" + port });
        // Taken before the phone starts, for the test of the state with no phone.
        deviceBeforePhone = get("/device");
        frameBeforePhone = get("/frame/png");

        Map<String, PhoneService> services = Phone.services();
        screen = (PhoneScreen) services.get("ScreenAccess");
        phone = new Phone("localhost", 1200, SERIAL, services);
        phone.start();
        // One 20-second limit is shared by both waits below.
        long end = System.currentTimeMillis() + 20000;
        while (get("/device").status() != 200 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        // the connecting image stays until the phone's first frame is drawn
        while ((get("/frame/png").image().getRGB(2, 2) & 0xFFFFFF) == 0xE0E0E0 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
    }

    @AfterAll
    static void stop() {
        phone.close();
    }

    /**
     * Another process's phone may reach the service first, and a server already running on port 1200
     * may end before this test's phone opens: the test needs this test's phone open. With the
     * embedded server and no phone open, the test runs and fails.
     */
    static void assumeOurPhoneOpen() throws IOException {
        Reply device = get("/device");
        if (device.status() == 200 || !ownServer) {
            assumeTrue(device.text().contains("serial=\"" + SERIAL + "\""), "another phone or server on port 1200");
        }
    }

    @Test
    void beforeAPhoneOpensDeviceRoutesAnswer404AndTheFrameIsTheDisconnectedImage() throws IOException {
        assumeTrue(ownServer, "another RSF server with its phones runs on port 1200");
        assertEquals(404, deviceBeforePhone.status());
        assertTrue(deviceBeforePhone.text().contains("Please connect a device first."));
        assertEquals(200, frameBeforePhone.status());
        assertEquals(0xC0C0C0, frameBeforePhone.image().getRGB(10, 10) & 0xFFFFFF);
    }

    @Test
    void indexAndFavicon() throws IOException {
        Reply index = get("/");
        assertEquals(200, index.status());
        assertEquals("text/html", index.type());
        assertTrue(index.text().contains("/frame/png"));
        Reply icon = get("/FAVICON.ICO");
        assertEquals("image/png", icon.type());
        assertEquals(16, icon.image().getWidth());
    }

    @Test
    void framesArePhoneScreensUnderTheTrialOverlayInBothFormats() throws IOException {
        assumeOurPhoneOpen();
        Reply png = get("/frame/png");
        assertEquals("image/png", png.type());
        BufferedImage frame = png.image();
        assertEquals(PhoneScreen.WIDTH, frame.getWidth());
        assertEquals(PhoneScreen.HEIGHT, frame.getHeight());
        // same colour band of the phone's screen (rows 136-143), outside and under the overlay's bar
        // (whatever quality the shared settings file holds: colour or grey)
        int outside = brightness(frame.getRGB(2, 138)), under = brightness(frame.getRGB(2, 141));
        // Sums of three channels run 0 to 765: the band is bright outside the bar and darkened by
        // at least a quarter under it.
        assertTrue(outside > 150 && under < outside * 3 / 4, outside + " / " + under);
        // asked right after the PNG, the JPEG is encoded as JPEG, not the cached PNG bytes
        Reply jpg = get("/frame/jpg");
        assertEquals("image/jpg", jpg.type());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals(0xFF, jpg.body()[0] & 0xFF);
        assertEquals(0xD8, jpg.body()[1] & 0xFF);
        assertEquals(PhoneScreen.WIDTH, jpg.image().getWidth());
    }

    static int brightness(int rgb) {
        return (rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF);
    }

    @Test
    void deviceIconAndKeypadOfTheOpenPhone() throws IOException {
        assumeOurPhoneOpen();
        Reply device = get("/device");
        assertEquals("text/xml", device.type());
        assertEquals("<imageexpo><device model=\"StandInPhone\" serial=\"" + SERIAL + "\"/></imageexpo>", device.text());
        Reply icon = get("/device/icon");
        assertEquals("image/png", icon.type());
        assertTrue(icon.image().getWidth() > 0);
        Reply keypad = get("/device/keypad");
        assertEquals("text/xml", keypad.type());
        assertTrue(keypad.text().contains("    <key name=\"Up\"/>\n"), keypad.text());
    }

    @Test
    void eventsReachThePhone() throws Exception {
        assumeOurPhoneOpen();
        assertEquals(204, get("/device/event?type=press&key=Select").status());
        waitFor("key down 5");
        assertEquals(204, get("/device/event?type=release&key=Select").status());
        waitFor("key up 5");
        assertEquals(204, get("/device/event?type=char&key=a").status());
        // The character a arrives as its code 97.
        waitFor("char 97");
    }

    static void waitFor(String last) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s, then asserts, so a failure shows the last event seen.
        while (!last.equals(screen.last) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(last, screen.last);
    }

    @Test
    void errorAnswers() throws IOException {
        assumeOurPhoneOpen();
        // %3Cb%3E decodes to <b>; the answer shows it HTML-escaped.
        Reply key = get("/device/event?type=press&key=%3Cb%3E");
        assertEquals(400, key.status());
        assertTrue(key.text().contains("Undefined key name: &lt;b&gt;"), key.text());
        Reply type = get("/device/event?type=tap&key=Select");
        assertEquals(400, type.status());
        assertTrue(type.text().contains("Unrecognized type: tap"));
        assertEquals(400, get("/device/event?key=Select").status());
        // a char event without a key, or with an empty one at the end or before another parameter
        assertEquals(400, get("/device/event?type=char").status());
        assertEquals(400, get("/device/event?type=char&key=").status());
        assertEquals(400, get("/device/event?key=&type=char").status());
        Reply path = get("/frame/gif");
        assertEquals(404, path.status());
        assertTrue(path.text().contains("Unsupported HTTP GET URL."));
        Reply post = request("POST", "/");
        assertEquals(501, post.status());
        // A 501 answer has no body at all.
        assertEquals(0, post.body().length);
    }
}
