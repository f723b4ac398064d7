package com.syrolia.rpm.debuglog.ui;

import static com.syrolia.rsf.client.LoopbackServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrolia.rsf.client.LoopbackServer;
import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.RegistryClient;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import phone.Phone;

/** The debug log window's jobs against the stand-in phone on the embedded server (needs a display). */
class DebugLogWindowTest {
    private static final String SERIAL = "350000000000801";
    private static Phone phone;
    private static RegistryClient registry;
    private static Device device;
    private static File home;
    private File logDir;
    private DebugLogWindow window;

    @BeforeAll
    static void startPhone() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        // Set before any window reads user.home, so the saved-settings file lands in the temporary
        // directory.
        System.setProperty("user.home", home.getPath());
        registry = LoopbackServer.registry(LoopbackServer.queue());
        phone = new Phone("localhost", LoopbackServer.port(), SERIAL, Phone.services());
        phone.start();
        device = LoopbackServer.device(registry, SERIAL, 4);
    }

    @AfterAll
    static void stopPhone() {
        phone.close();
        registry.close();
    }

    @BeforeEach
    void prepare() throws Exception {
        logDir = Files.createTempDirectory("logs").toFile();
        // Each test starts without saved bounds or history, unless it writes the file itself.
        new File(home, "rpmdebug-localhost.properties").delete();
    }

    @AfterEach
    void closeWindow() throws Exception {
        if (window != null && !window.isClosed()) {
            EventQueue.invokeAndWait(window::close);
        }
        // The next test can open DebugLog only once the phone reports it free again.
        await(() -> registry.getStore().getDevice(device.getUniqueId()).isServiceBusy("DebugLog") ? null : true);
    }

    private void open() throws Exception {
        EventQueue.invokeAndWait(() -> {
            try {
                window = new DebugLogWindow(null);
                window.open(logDir, LoopbackServer.params(), device, device.getUniqueId());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Each supplier returns null while its condition does not yet hold.
        await(() -> window.isVisible() ? true : null);
        // the window shows before the protocol turns idle; the first panic record comes after
        await(() -> text(window.panicTab).contains("panicked") ? true : null);
    }

    /** Types a log name into the history combo, as a user attaches a log. */
    private void attach(String name) throws Exception {
        EventQueue.invokeAndWait(() -> find(window, javax.swing.JComboBox.class).setSelectedItem(name));
    }

    private void press(Class<?> action) throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Component c : find(window, javax.swing.JToolBar.class).getComponents()) {
                if (c instanceof AbstractButton && action.isInstance(((AbstractButton) c).getAction())) {
                    ((AbstractButton) c).doClick();
                }
            }
        });
    }

    /**
     * Depth-first; the first match in component order wins.
     */
    private static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container && find((Container) c, type) != null) {
                return find((Container) c, type);
            }
        }
        return null;
    }

    private static String text(Component tab) {
        return find((Container) tab, JTextArea.class).getText();
    }

    private LogTab tab(String title) {
        for (Component c : window.tabs.getComponents()) {
            // Every tab component is taken to be a LogTab.
            if (((LogTab) c).getTitle().equals(title)) {
                return (LogTab) c;
            }
        }
        return null;
    }

    private static boolean restarted(String log) {
        return log.contains("app.log line 1\n") && !log.contains("app.log line 3\n");
    }

    private File fileOf(String name) {
        // Log files are named by the device unique id, an underscore and the log name.
        return new File(logDir, device.getUniqueId() + "_" + name);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    void openRestoresBoundsAndHistory() throws Exception {
        Properties saved = new Properties();
        // Bounds are x, y, width, height; key "0" is the first history entry.
        saved.setProperty("window.bounds", "30,40,640,480");
        saved.setProperty("0", "network.log");
        try (FileOutputStream out = new FileOutputStream(new File(home, "rpmdebug-localhost.properties"))) {
            saved.store(out, null);
        }
        open();
        assertEquals(new Rectangle(30, 40, 640, 480), window.getBounds());
        assertEquals(1, window.logHistory.getSize());
        assertEquals("network.log", window.logHistory.getElementAt(0));
    }

    @Test
    void anAttachedLogShowsThePhonesLinesInItsTabAndFile() throws Exception {
        open();
        attach("system.log");
        LogTab tab = await(() -> tab("system.log"));
        await(() -> text(tab).contains("system.log line 2\n") ? true : null);
        await(() -> read(fileOf("system.log")).contains("system.log line 2\n") ? true : null);
        assertEquals("system.log", window.logHistory.getElementAt(0));
    }

    @Test
    void thePanicsTabShowsPanicRecordsWithTheirTime() throws Exception {
        open();
        await(() -> text(window.panicTab).matches(
                "(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d app\\.exe panicked: KERN-EXEC 3.*\n") ? true : null);
    }

    @Test
    void detachClearAndARefusedLog() throws Exception {
        open();
        attach("app.log");
        LogTab app = await(() -> tab("app.log"));
        await(() -> text(app).contains("app.log line 3\n") ? true : null);
        press(ClearLogAction.class);
        // tab and file are emptied, and the phone starts the log again from line 1
        await(() -> restarted(text(app)) && restarted(read(fileOf("app.log"))) ? true : null);

        press(DetachAction.class);
        assertEquals(null, tab("app.log"));
        long size = await(() -> fileOf("app.log").length() > 0 ? fileOf("app.log").length() : null);
        // No growth after detaching shows the file is no longer written.
        Thread.sleep(1200);
        assertEquals(size, fileOf("app.log").length());

        // invokeLater leaves the test thread free to find the dialog while it shows.
        EventQueue.invokeLater(() -> window.startTab("nope.log"));
        JDialog dialog = await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        assertEquals("The log \"nope.log\" could not be attached.",
                find(dialog, JOptionPane.class).getMessage());
        EventQueue.invokeAndWait(dialog::dispose);
        assertEquals(null, tab("nope.log"));
    }

    @Test
    void closingSavesHistoryAndBoundsAndEndsTheService() throws Exception {
        open();
        attach("network.log");
        await(() -> tab("network.log"));
        EventQueue.invokeAndWait(() -> window.setBounds(50, 60, 700, 500));
        // Sent as the window's close button would send it, so the closing path saves settings.
        EventQueue.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        assertTrue(window.isClosed());
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home, "rpmdebug-localhost.properties"))) {
            saved.load(in);
        }
        assertEquals("network.log", saved.getProperty("0"));
        assertEquals("50,60,700,500", saved.getProperty("window.bounds"));
        // @AfterEach checks that the phone's DebugLog service is free again
    }
}
