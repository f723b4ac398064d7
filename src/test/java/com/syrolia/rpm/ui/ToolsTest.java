package com.syrolia.rpm.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.FileNames;
import com.syrolia.rpm.model.SpreadsheetLog;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.platform.jmf.FrameStream;
import com.syrolia.rpm.ui.dialogs.AboutPanel;
import com.syrolia.rpm.ui.dialogs.KeymapPanel;
import com.syrolia.rpm.ui.dialogs.OptionsDialog;
import com.syrolia.rpm.ui.style.FramedImageView;
import com.syrolia.rpm.ui.style.StyleElement;

import phone.Phone;
import phone.PhoneScreen;
import phone.PhoneService;

/**
 * The tools of the open state, each through its action as the window wires it: the window joins
 * an RSF server on a free port, the stand-in phone (with a serial of its own) registers, the
 * activation panel is answered with Trial, and the jobs run on the phone's screen. Needs a display.
 */
@TestMethodOrder(OrderAnnotation.class)
@Timeout(60)
class ToolsTest {

    /**
     * Fifteen characters: "35" and the nanoTime remainder padded to 13 digits, e.g. a remainder of
     * 42 gives "350000000000042". The serial keeps this run's files, phone and HTTP answer apart
     * from any other run.
     */
    static final String SERIAL = String.format("35%013d", System.nanoTime() % 10000000000000L);
    static final List<String> status = new CopyOnWriteArrayList<String>();
    static ApiMainWindow window;
    static Phone phone;
    static PhoneScreen screen;
    static File home, work;
    static String product;

    @BeforeAll
    static void openThePhoneInTrial() throws Exception {
        home = Files.createTempDirectory("rpm-tools").toFile();
        // This must come before Platform.init and Config.load, so the config file is written under
        // the temporary home where config() reads it back.
        System.setProperty("user.home", home.getPath());
        // The handler is added before anything starts, so status lines from startup are caught
        // too. substring(8) drops the 8 characters of "STATUS: ".
        Logger.getLogger("com.syrolia.log").addHandler(new Handler() {
            public void publish(LogRecord r) {
                if (r.getMessage() != null && r.getMessage().startsWith("STATUS: ")) {
                    status.add(r.getMessage().substring(8));
                }
            }
            public void flush() { }
            public void close() { }
        });
        Platform.init();
        Config.load(AppInfo.getName() + ".config");
        Platform.loadFonts();
        work = new File(home, "work");
        Config.setWorkFolder(work.getPath());
        int port;
        // The socket only picks a free port. It is closed again so the RSF server can bind that
        // same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        com.syrolia.rsf.server.Main.startServer(port);
        Config.addServer("rsf://127.0.0.1:" + port);
        SwingUtilities.invokeAndWait(() -> {
            try {
                window = new ApiMainWindow();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The shipped overlay is blank: one that is clear on the left and red on the right shows
        // whether a still carries it.
        BufferedImage overlay = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        overlay.setRGB(1, 0, Color.RED.getRGB());
        FramedImageView.overlayImage = overlay;
        // The screen service comes out of the same map the phone is built with, so `screen` sees
        // what the phone receives.
        java.util.Map<String, PhoneService> services = Phone.services();
        screen = (PhoneScreen) services.get("ScreenAccess");
        phone = new Phone("127.0.0.1", port, SERIAL, services);
        phone.start();
        press("Trial");
        press("OK");
        // The still test needs a frame, so an open state alone is not enough.
        waitFor(() -> window.model.getState() instanceof UIStates$OpenState
                && window.styleManager.getDefaultImage() != null, "open state with a frame");
        // Every file this class checks in the work folder is named after the product.
        product = window.model.getClientEntries().getName();
    }

    @AfterAll
    static void leave() {
        // This is null when setup failed before the phone was built.
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    @Order(1)
    void stillSavesThePhoneViewWithTheTrialOverlayUnderAUniqueName() throws Exception {
        // Two stills in a row: the first takes the plain name and the second gets "_001". The
        // status line names the second.
        onEdt(() -> window.screenshotAction.actionPerformed(null));
        onEdt(() -> window.screenshotAction.actionPerformed(null));
        File first = new File(work, product + ".png");
        File second = new File(work, product + "_001.png");
        BufferedImage still = ImageIO.read(first);
        Dimension size = window.styleManager.getDefaultPanel().getContentSize();
        assertEquals(size, new Dimension(still.getWidth(), still.getHeight()));
        // The overlay's clear left half lets the phone screen through at 1/8 of the width. Its red
        // right half covers 7/8 exactly.
        Color left = new Color(still.getRGB(still.getWidth() / 8, still.getHeight() / 2));
        assertTrue(left.getBlue() > left.getRed(), "phone screen on the left: " + left);
        assertEquals(Color.RED.getRGB(), still.getRGB(still.getWidth() * 7 / 8, still.getHeight() / 2));
        assertTrue(second.isFile());
        assertTrue(status.contains("Still saved as " + second), status.toString());
    }

    @Test
    @Order(1)
    void uniqueFileTakesANameWithoutAFolder() {
        // The serial in the name means no such file exists, so it comes back unchanged even though
        // it has no parent folder.
        File bare = new File("still-" + SERIAL + ".png");
        assertEquals(bare, FileNames.uniqueFile(bare, "still.png"));
    }

    @Test
    @Order(2)
    void keyEventsGoToThePhoneOrComeFromItToThePc() throws Exception {
        assertTrue(window.keyEventsAction.isEnabled(), "the phone has Events");
        assertEquals("Key events: device", window.keyEventsAction.getValue(Action.NAME));
        // Event type 3 is a key press; phoneKey sends 3 and then 4 for press and release.
        window.model.sendKey(3, 42);
        waitFor(() -> screen.last.equals("key down 42"), "key 42 on the phone");

        onEdt(() -> window.keyEventsAction.actionPerformed(null));
        assertEquals("Key events: PC", window.keyEventsAction.getValue(Action.NAME));
        window.model.sendKey(3, 43);
        // In PC mode a key from the phone reaches the PC, while key 43 sent from the PC must still
        // reach the phone.
        phoneKeySeen(44);
        assertFalse(status.contains("Unrecognized key: 43"), "key 43 went to the phone");

        onEdt(() -> window.keyEventsAction.actionPerformed(null));
        assertEquals("Key events: device", window.keyEventsAction.getValue(Action.NAME));
        window.model.sendKey(3, 45);
        waitFor(() -> screen.last.equals("key down 45"), "key 45 on the phone");
        assertFalse(status.contains("Unrecognized key: 42") || status.contains("Unrecognized key: 45"));
    }

    @Test
    @Order(3)
    void recordingMakesAnAviAndItsKeyLogWithPause() throws Exception {
        assertFalse(window.pauseAction.isEnabled(), "no pause before a recording");
        // PC mode makes the phone's own keys, here 46, 5 and 47, reach the key log.
        onEdt(() -> window.keyEventsAction.actionPerformed(null));
        onEdt(() -> window.recordAction.actionPerformed(null));
        assertTrue(Platform.getRecorder().isRecording());
        assertEquals("Stop recording", window.recordAction.getValue(Action.NAME));
        assertTrue(window.pauseAction.isEnabled());
        waitFor(() -> status.contains("Recording 00:00"), "the recording time");

        phoneKeySeen(46);
        phoneKey(5);
        phoneKeySeen(47);
        onEdt(() -> window.pauseAction.actionPerformed(null));
        assertEquals("Continue recording", window.pauseAction.getValue(Action.NAME));
        onEdt(() -> window.pauseAction.actionPerformed(null));
        assertEquals("Pause recording", window.pauseAction.getValue(Action.NAME));
        Thread.sleep(500);
        onEdt(() -> window.recordAction.actionPerformed(null));
        // This returns to device mode, so later tests start as the window does.
        onEdt(() -> window.keyEventsAction.actionPerformed(null));

        assertFalse(Platform.getRecorder().isRecording());
        assertFalse(window.pauseAction.isEnabled());
        assertTrue(status.contains("Recording saved"));
        // An AVI is a RIFF file: "RIFF", a 4-byte size, then "AVI ".
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(new File(work, product + ".avi"))) {
            assertEquals(12, in.read(head));
        }
        assertEquals("RIFF", new String(head, 0, 4, "ASCII"));
        assertEquals("AVI ", new String(head, 8, 4, "ASCII"));

        HSSFWorkbook log = new HSSFWorkbook(new FileInputStream(new File(work, product + ".xls")));
        // Key rows in the recording's log are read from row 2 on. The only key expected is 5,
        // logged as Select; the unknown keys 46 and 47 leave no row. Pausing and continuing adds a
        // single pause mark.
        List<String> rows = keyRows(log.getSheetAt(0), 2);
        assertEquals(List.of("Select Pressed", "Select Released", "--- RECORDING PAUSED ---"), rows);
        // Three entries with the same image yield one picture.
        assertEquals(1, log.getAllPictures().size());
    }

    @Test
    @Order(3)
    void frameStreamEndsOnlyAfterStop() {
        FrameStream frames = new FrameStream(new Dimension(4, 4));
        frames.setTransferHandler(stream -> { });
        frames.start();
        assertFalse(frames.endOfStream());
        frames.stop();
        assertTrue(frames.endOfStream());
    }

    @Test
    @Order(3)
    void spreadsheetLogWritesKeyRowsAThumbnailAndPause() throws Exception {
        File file = new File(work, "sheet-" + SERIAL + ".xls");
        StyleElement key = window.styleManager.getStyle().getKeys().iterator().next();
        SpreadsheetLog sheetLog = new SpreadsheetLog(file.getPath());
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        sheetLog.addEntry(3, 1000, key, image);
        sheetLog.addEntry(4, 1200, key, image);
        sheetLog.addEntry(3, 1400, key, image);
        sheetLog.addPause(true);
        sheetLog.save();

        HSSFWorkbook log = new HSSFWorkbook(new FileInputStream(file));
        List<String> rows = keyRows(log.getSheetAt(0), 0);
        assertEquals(List.of(key.name + " Pressed", key.name + " Released", key.name + " Pressed",
                "--- RECORDING PAUSED ---"), rows);
        assertEquals(1, log.getAllPictures().size());
    }

    @Test
    @Order(4)
    void fullScreenForcedAtStartThenCompactViewEachModeWithItsOwnBounds() throws Exception {
        Config.setForceFullScreen(true);
        onEdt(() -> window.showWindow());
        waitFor(() -> window.fullScreenMenuAction.isFullScreen(), "full screen");
        onEdt(() -> { }); // the event-thread task that set the flag saves the setting next
        assertEquals("true", config().getProperty("FullScreen"));
        window.fullScreenMenuAction.actionPerformed(null);
        waitFor(() -> !window.fullScreenMenuAction.isFullScreen(), "back from full screen");
        onEdt(() -> { });
        assertEquals("false", config().getProperty("FullScreen"));
        Config.setForceFullScreen(false);

        // These are the bounds after leaving full screen. Compact mode must keep its own bounds
        // and bring these back when it ends.
        Rectangle full = window.getBounds();
        onEdt(() -> window.compactAction.actionPerformed(null));
        assertTrue(window.compactMode && Config.isCompact());
        assertEquals("Full view", window.compactAction.getValue(Action.NAME));
        Rectangle compact = new Rectangle(10, 20, 300, 400);
        onEdt(() -> window.setBounds(compact));
        onEdt(() -> window.compactAction.actionPerformed(null));
        assertFalse(window.compactMode || Config.isCompact());
        assertEquals(full, window.getBounds());
        assertEquals(compact, Config.getWindowBounds(true));
        assertEquals(full, Config.getWindowBounds(false));
    }

    @Test
    @Order(5)
    void preferencesAreSavedAndTheHelpPanelsShow() throws Exception {
        JMenuItem preferences = menuItem("Preferences...");
        onEdt(() -> preferences.doClick(0));
        // The item stays disabled while its dialog is open.
        assertFalse(preferences.isEnabled());
        OptionsDialog options = (OptionsDialog) window.popupLayer.getComponent(0);
        File folder = new File(home, "new work");
        onEdt(() -> {
            // find lists components depth-first, parent before children, so get(0) is the first
            // text field: the work folder.
            find(options, JTextField.class).get(0).setText(folder.getPath());
            for (JCheckBox box : find(options, JCheckBox.class)) {
                box.setSelected(true);
            }
        });
        press("OK");
        assertTrue(preferences.isEnabled());
        assertTrue(folder.isDirectory());
        Properties saved = config();
        assertEquals(folder.getAbsolutePath(), saved.getProperty("WorkFolder"));
        assertEquals("Uncompressed AVI", saved.getProperty("VideoCodec"));
        assertEquals("true", saved.getProperty("ForceFullScreen"));
        assertEquals("true", saved.getProperty("ShowOptionsOnStartup"));
        // The in-memory settings are reset so the save at window close does not keep full screen
        // or options on start.
        Config.setForceFullScreen(false);
        Config.setShowOptionsOnStartup(false);

        onEdt(() -> window.keymapAction.actionPerformed(null));
        assertTrue(window.popupLayer.getComponent(0) instanceof KeymapPanel);
        press("Close");
        onEdt(() -> menuItem("About " + AppInfo.getDisplayName()).doClick(0));
        assertTrue(window.popupLayer.getComponent(0) instanceof AboutPanel);
        press("Close");
        assertFalse(window.popupLayer.isVisible());
    }

    @Test
    @Order(6)
    void httpApiAnswersItsRoutes() throws Exception {
        int port = -1;
        // The API port is found by scanning 8000–8100. It is matched on this run's serial so
        // another instance's API is never taken. The loop stops at the first match.
        for (int p = 8000; p <= 8100 && port < 0; p++) {
            try {
                if (http("GET", p, "/device", null, null).contains("serial: " + SERIAL)) {
                    port = p;
                }
            } catch (IOException notThere) {
                // another program's port, or none
            }
        }
        assertTrue(port > 0, "no HTTP API answers for " + SERIAL);
        assertEquals("200 text/plain no-cache RPM release v" + AppInfo.getVersion() + " ready",
                http("GET", port, "/", null, null));
        assertEquals("200 text/plain no-cache model: " + product + "\nserial: " + SERIAL + "\ntags: "
                + window.model.getEntryList() + "\n", http("GET", port, "/device", null, null));
        assertTrue(http("GET", port, "/device/icon", null, null).startsWith("200 image/png no-cache \u0089PNG"));
        assertTrue(http("GET", port, "/nothing", null, null).startsWith("404 text/html no-cache <html>"));
        // Concatenating a missing content type or cache header gives "null".
        assertEquals("501 null null ", http("DELETE", port, "/", null, null));

        String name = "tools-" + SERIAL + ".sis";
        byte[] pkg = "package bytes".getBytes("ASCII");
        assertEquals("204 null no-cache ", http("POST", port, "/install", name, pkg));
        File installed = new File(screen.folder, name);
        assertArrayEquals(pkg, Files.readAllBytes(installed.toPath()));
        installed.delete();

        final int api = port;
        // In the expired state the device route must report that no device is connected.
        onEdt(() -> window.model.setState(new UIStates$ExpiredState(window, SERIAL)));
        assertTrue(http("GET", api, "/device", null, null).contains("No active device connection."));
    }

    @Test
    @Order(7)
    void closingTheWindowQuitsAndSavesItsBounds() throws Exception {
        NoExit guard = new NoExit();
        // checkExit throws, so the exit the close handler asks for leaves the JVM running. The
        // status is kept for the assertion.
        System.setSecurityManager(guard);
        try {
            Rectangle bounds = new Rectangle(40, 30, 900, 700);
            onEdt(() -> {
                window.setBounds(bounds);
                try {
                    // The exception is caught inside the task so it ends normally and
                    // invokeAndWait does not fail.
                    window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                } catch (SecurityException expected) {
                    // exit(0) stopped here
                }
            });
            assertEquals(Integer.valueOf(0), guard.status);
            Properties saved = config();
            assertEquals("40", saved.getProperty("stdWindowX"));
            assertEquals("700", saved.getProperty("stdWindowH"));
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Lets everything but System.exit, whose status it keeps. */
    static final class NoExit extends SecurityManager {
        /**
         * This is written on the event thread and read on the test thread.
         */
        volatile Integer status;

        /**
         * Allowing every other permission is what lets setSecurityManager(null) in the finally
         * block succeed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int code) {
            status = code;
            throw new SecurityException("exit " + code);
        }
    }

    /** The phone's own key: pressed and released, sent on its Events service. */
    static void phoneKey(int key) {
        window.model.getScreenAccess().setIntOption(3, key);
        window.model.getScreenAccess().setIntOption(4, key);
    }

    /** Presses a key unknown to the style on the phone until the PC reports it. */
    static void phoneKeySeen(int key) throws InterruptedException {
        // The key may be sent several times before the PC reports it, so callers must not count
        // presses. The wait gives up after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!status.contains("Unrecognized key: " + key)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the phone's key " + key + " never reached the PC");
            }
            phoneKey(key);
            Thread.sleep(300);
        }
    }

    /** The key and its action (or the pause mark) of each row from the first one given on. */
    static List<String> keyRows(HSSFSheet sheet, int first) {
        List<String> rows = new ArrayList<String>();
        for (int i = first; i <= sheet.getLastRowNum(); i++) {
            HSSFRow row = sheet.getRow(i);
            if (row != null) {
                // Cell 1 holds the key and cell 2 its action. A pause row has no cell 2 and yields
                // the mark alone.
                rows.add(row.getCell(1) + (row.getCell(2) == null ? "" : " " + row.getCell(2)));
            }
        }
        return rows;
    }

    static Properties config() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(home, AppInfo.getName() + ".config"))) {
            p.load(in);
        }
        return p;
    }

    /** "status content-type cache-control body" of one request. */
    static String http(String method, int port, String path, String file, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setConnectTimeout(2000);
        // An upload gets 20 s to be answered; any other request gets 5 s.
        c.setReadTimeout(body != null ? 20000 : 5000);
        c.setRequestMethod(method);
        c.setRequestProperty("Connection", "close");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Disposition", "attachment; filename=\"" + file + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int code = c.getResponseCode();
        // getInputStream throws for 4xx and 5xx answers. The error stream is null when there is no
        // body.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(data);
        }
        return code + " " + c.getContentType() + " " + c.getHeaderField("Cache-Control") + " "
                + data.toString("ISO-8859-1");
    }

    /** Presses the button of that name in the dialog layer, once it is there. */
    static void press(String name) throws Exception {
        List<AbstractButton> found = new ArrayList<AbstractButton>();
        waitFor(() -> {
            found.clear();
            // The dialog may not be in the layer yet, so every poll searches it anew and the first
            // match is clicked.
            for (AbstractButton b : find(window.popupLayer, AbstractButton.class)) {
                if (b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME))) {
                    found.add(b);
                }
            }
            return !found.isEmpty();
        }, "button " + name);
        onEdt(() -> found.get(0).doClick(0));
    }

    static JMenuItem menuItem(String label) {
        for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
            for (Component item : window.getJMenuBar().getMenu(i).getMenuComponents()) {
                if (item instanceof JMenuItem && label.equals(((JMenuItem) item).getText())) {
                    return (JMenuItem) item;
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    static <T> List<T> find(Container c, Class<T> type) {
        List<T> all = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                all.add(type.cast(child));
            }
            if (child instanceof Container) {
                all.addAll(find((Container) child, type));
            }
        }
        return all;
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // It polls every 50 ms for up to 20 s, well inside the class's 60 s timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
