// Stand-in phone (not product code): the phone's "ScreenAccess" service: its screen, keys, pointer, stored codes, installs.
package phone;

import com.syrolia.rpm.screenaccess.protocol.FrameMessage;
import com.syrolia.rpm.screenaccess.protocol.InstallMessage;
import com.syrolia.rpm.screenaccess.protocol.InstallStatus;
import com.syrolia.rpm.screenaccess.protocol.OpenMessage;
import com.syrolia.rpm.screenaccess.protocol.OptionMessage;
import com.syrolia.rsf.client.service.Pdu;
import com.syrolia.rsf.client.service.PduRegistry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Draws its own 240x320 screen (320x240 once turned by the LANDSCAPE key, back by PORTRAIT) ten
 * times a second (a clock, a moving block, the last input and quality) and sends each change as a
 * frame: pixels in the requested depth (1 4-bit grey, 2 8-bit grey, 3 6x7x6 palette, 4 RGB444,
 * 5 RGB565, 6 RGB888), run-length coded against the frame sent before (skip, literal and repeat
 * runs) and packed as an LZO1X literal block. Keys and pointer are applied to the screen and key
 * presses go out on "Events". Codes set with setStringOption are kept and sent with every open; it
 * starts with none. Installs are written to <code>folder</code>.
 */
public final class PhoneScreen implements PhoneService {
    public static final int WIDTH = 240, HEIGHT = 320;
    /** The orientation keys of its style (PORTRAIT and LANDSCAPE in data/styles/device.properties). */
    private static final int PORTRAIT = 0x20, LANDSCAPE = 0x21;
    private static final int[] NIBBLES = { 0, 1, 2, 2, 3, 4, 6 };

    final PhoneEvents events;
    private final Map<Integer, String> stored = new ConcurrentHashMap<>();
    /** Where installed and copied packages go. */
    public final File folder = new File(System.getProperty("java.io.tmpdir"), "standin-phone");
    /** The last input applied to the screen, as drawn on it. */
    public volatile String last = "none";
    private volatile int depth = 5;
    private volatile int touchX = -1, touchY;
    /** Turned by the orientation keys: the screen is then HEIGHT wide and WIDTH high. */
    private volatile boolean landscape;
    private int keys;

    public PhoneScreen(PhoneEvents events) {
        this.events = events;
    }

    public void serve(InputStream in, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        OpenMessage open = new OpenMessage();
        open.count = 1;
        Dimension size = size();
        open.width = size.width;
        open.height = size.height;
        open.fps = 10;
        open.props.putAll(stored);
        send(data, open);
        Thread frames = new Thread(() -> sendFrames(data), "Phone-frames");
        frames.setDaemon(true);
        frames.start();
        PduRegistry registry = new PduRegistry();
        for (int id : new int[] { OptionMessage.VALUE, OptionMessage.POINT, OptionMessage.TOGGLE, OptionMessage.PIN,
                OptionMessage.QUALITY, OptionMessage.COPY, OptionMessage.CANCEL }) {
            registry.register(new OptionMessage(id));
        }
        registry.register(new InstallMessage());
        DataInputStream input = new DataInputStream(in);
        ByteArrayOutputStream install = new ByteArrayOutputStream();
        try {
            while (true) {
                Pdu pdu = registry.read(input);
                if (pdu instanceof InstallMessage) {
                    receive((InstallMessage) pdu, install, data);
                } else {
                    apply((OptionMessage) pdu, install, data);
                }
            }
        } finally {
            frames.interrupt();
        }
    }

    private static void send(DataOutputStream out, Pdu pdu) throws IOException {
        synchronized (out) {
            pdu.write(out);
            out.flush();
        }
    }

    private static void status(DataOutputStream out, int state, int received, String message) throws IOException {
        InstallStatus status = new InstallStatus();
        status.state = state;
        status.received = received;
        status.message = message;
        send(out, status);
    }

    /** A key of the phone pressed: code 3 down, 4 up, 0 a character (down and up). */
    public void key(int code, int value) {
        last = (code == 3 ? "key down " : code == 4 ? "key up " : "char ") + value;
        if (code != 4) {
            if (value == PORTRAIT || value == LANDSCAPE) {
                landscape = value == LANDSCAPE;
            }
            keys++;
            events.keyEvent(3, value);
        }
        if (code != 3) {
            events.keyEvent(4, value);
        }
    }

    private void apply(OptionMessage m, ByteArrayOutputStream install, DataOutputStream out) throws IOException {
        switch (m.getPduId()) {
            case OptionMessage.VALUE:
                key(m.code, m.x);
                break;
            case OptionMessage.POINT:
                touchX = m.x;
                touchY = m.y;
                last = "touch " + m.x + "," + m.y;
                break;
            case OptionMessage.TOGGLE:
                last = "option " + m.code + (m.x == 1 ? " on" : " off");
                break;
            case OptionMessage.PIN:
                stored.put(m.code, m.text);
                last = "stored " + m.code;
                break;
            case OptionMessage.QUALITY:
                if (m.code >= 1 && m.code <= 6) {
                    depth = m.code;
                }
                last = "quality " + m.code + (m.x == 1 ? " +" : "");
                break;
            case OptionMessage.CANCEL:
                install.reset();
                last = "install cancelled";
                break;
            case OptionMessage.COPY:
                File target = target(m.path);
                try {
                    Files.copy(new File(m.text).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    last = "copied " + target.getName();
                    status(out, InstallStatus.DONE, (int) target.length(), "");
                } catch (IOException exc) {
                    status(out, InstallStatus.FAILED, 0, "Copy failed: " + exc);
                }
                break;
        }
    }

    private void receive(InstallMessage m, ByteArrayOutputStream install, DataOutputStream out) throws IOException {
        if (m.offset == 0) {
            install.reset();
        }
        if (m.offset != install.size()) {
            status(out, InstallStatus.FAILED, install.size(), "Block out of order");
            return;
        }
        install.write(m.data);
        status(out, InstallStatus.RECEIVED, install.size(), "");
        if (install.size() >= m.total) {
            File target = target(m.name);
            try {
                Files.write(target.toPath(), install.toByteArray());
                last = "installed " + target.getName();
                status(out, InstallStatus.DONE, install.size(), "");
            } catch (IOException exc) {
                status(out, InstallStatus.FAILED, install.size(), "Install failed: " + exc);
            }
            install.reset();
        }
    }

    /** A phone path (drive and backslashes, as "C:\\Data\\x.sis") under the phone's folder. */
    private File target(String path) {
        File file = new File(folder, path.substring(path.indexOf(':') + 1).replace('\\', '/'));
        file.getParentFile().mkdirs();
        return file;
    }

    private void sendFrames(DataOutputStream out) {
        int[] sent = null;
        int sentDepth = 0, sentWidth = 0;
        try {
            while (!Thread.interrupted()) {
                int d = depth;
                BufferedImage image = render();
                int[] now = encode(image, d);
                if (d != sentDepth || image.getWidth() != sentWidth) {
                    sent = null;
                }
                byte[] raw = runLength(now, sent, NIBBLES[d]);
                if (raw != null) {
                    FrameMessage frame = new FrameMessage();
                    frame.width = image.getWidth();
                    frame.height = image.getHeight();
                    frame.depth = d;
                    frame.len = raw.length;
                    frame.data = lzo(raw);
                    send(out, frame);
                }
                sent = now;
                sentDepth = d;
                sentWidth = image.getWidth();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException exc) {
            // the channel is closed
        }
    }

    private BufferedImage render() {
        Dimension size = size();
        int width = size.width, height = size.height;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int y = 0; y < height; y += 8) {
            g.setColor(new Color(20, 40 + y / 4, 120 + y / 3));
            g.fillRect(0, y, width, 8);
        }
        long t = System.currentTimeMillis();
        g.setColor(Color.ORANGE);
        g.fillRect((int) (t / 20 % (width - 30)), height - 70, 30, 30);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        g.drawString("Stand-in phone", 10, 30);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        g.drawString(new SimpleDateFormat("HH:mm:ss.S").format(new Date(t)), 10, 60);
        g.drawString("Last: " + last, 10, 90);
        g.drawString("Keys pressed: " + keys, 10, 110);
        g.drawString("Depth: " + depth, 10, 130);
        if (touchX >= 0) {
            g.setColor(Color.RED);
            g.fillOval(touchX - 5, touchY - 5, 10, 10);
        }
        g.dispose();
        return image;
    }

    /** The screen's size as turned: WIDTH x HEIGHT upright, HEIGHT x WIDTH on its side. */
    private Dimension size() {
        return landscape ? new Dimension(HEIGHT, WIDTH) : new Dimension(WIDTH, HEIGHT);
    }

    /** Each pixel as the value the client's reader for that depth reads. */
    static int[] encode(BufferedImage image, int depth) {
        int[] rgb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        for (int i = 0; i < rgb.length; i++) {
            int r = (rgb[i] >> 16) & 0xFF, g = (rgb[i] >> 8) & 0xFF, b = rgb[i] & 0xFF;
            int grey = (r * 30 + g * 59 + b * 11) / 100;
            switch (depth) {
                case 1: rgb[i] = grey >> 4; break;
                case 2: rgb[i] = grey; break;
                case 3: rgb[i] = (r * 5 / 255) * 42 + (g * 6 / 255) * 6 + b * 5 / 255; break;
                case 4: rgb[i] = (r >> 4) << 8 | (g >> 4) << 4 | b >> 4; break;
                case 5: rgb[i] = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3; break;
                default: rgb[i] = rgb[i] & 0xFFFFFF;
            }
        }
        return rgb;
    }

    /**
     * The run-length stream of 16-bit headers (top bits 10 skip, 01 literal, 00 repeat, 11 end; 14-bit
     * count), each followed by its pixels; null when nothing changed since <code>before</code>.
     */
    static byte[] runLength(int[] now, int[] before, int nibbles) {
        Nibbles out = new Nibbles();
        boolean changed = false;
        int i = 0;
        while (i < now.length) {
            int j = i + 1;
            if (before != null && now[i] == before[i]) {
                while (j < now.length && j - i < 0x3FFF && now[j] == before[j]) {
                    j++;
                }
                out.put(0x8000 | (j - i), 4);
            } else if (i + 1 < now.length && now[i + 1] == now[i]) {
                while (j < now.length && j - i < 0x3FFF && now[j] == now[i]) {
                    j++;
                }
                out.put(j - i, 4);
                out.put(now[i], nibbles);
                changed = true;
            } else {
                while (j < now.length && j - i < 0x3FFF && now[j] != now[j - 1]
                        && !(before != null && now[j] == before[j])) {
                    j++;
                }
                out.put(0x4000 | (j - i), 4);
                for (int k = i; k < j; k++) {
                    out.put(now[k], nibbles);
                }
                changed = true;
            }
            i = j;
        }
        out.put(0xC000, 4);
        return changed ? out.toByteArray() : null;
    }

    /** Bytes as one LZO1X literal run followed by the end-of-stream marker. */
    static byte[] lzo(byte[] raw) {
        // Unlike a real LZO1X compressor, which replaces repeated bytes with back-references, this
        // never compresses. The output is always a few bytes longer than raw, but a standard LZO1X
        // decompressor still reads it.
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length + 8);
        if (raw.length <= 238) {
            // A first byte above 17 is a literal run of that byte minus 17, so up to 238 bytes fit
            // in one byte. For example, 100 bytes give 117.
            out.write(raw.length + 17);
        } else {
            // Longer runs use the extended form: 0, then a 0 for each further 255, then the rest,
            // and the decoder adds 18. For 600 bytes this is 0, 0, 0, 72, since 18 + 2 × 255 + 72
            // = 600. The last byte is never 0, which would read as one more 255.
            out.write(0);
            int rest = raw.length - 18;
            for (; rest > 255; rest -= 255) {
                out.write(0);
            }
            out.write(rest);
        }
        out.write(raw, 0, raw.length);
        // 0x11 0 0 is the LZO1X end-of-stream marker.
        out.write(0x11);
        out.write(0);
        out.write(0);
        return out.toByteArray();
    }

    /** Values written as 4-bit nibbles, most significant first. */
    private static final class Nibbles extends ByteArrayOutputStream {
        private int half = -1;

        void put(int value, int count) {
            for (int s = (count - 1) * 4; s >= 0; s -= 4) {
                int n = (value >> s) & 0xF;
                if (half < 0) {
                    half = n;
                } else {
                    write(half << 4 | n);
                    half = -1;
                }
            }
        }

        @Override
        public synchronized byte[] toByteArray() {
            if (half >= 0) {
                write(half << 4);
                half = -1;
            }
            return super.toByteArray();
        }
    }
}
