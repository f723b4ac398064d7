package com.syrolia.rpm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import com.sun.net.httpserver.HttpServer;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.ui.dialogs.ActivationPanel;
import com.syrolia.rpm.ui.dialogs.TrialExpiredPanel;

import phone.Phone;
import phone.PhoneScreen;
import phone.PhoneService;

/**
 * The phone screen jobs of the main window with the stand-in phone: the window connects (as
 * server= makes it) to an embedded RSF server on a free port, the phone registers there, and the
 * window opens it behind the licence check. Needs a display (xvfb-run -a).
 */
@TestMethodOrder(OrderAnnotation.class)
@Timeout(60)
class PhoneScreenTest {

    /**
     * Shared by the ordered tests: each starts from the state the one before left behind.
     */
    static ApiMainWindow window;
    static Phone phone;
    static PhoneScreen screen;
    static String serial;

    @BeforeAll
    static void openWindowAndPhone() throws Exception {
        // A fresh home, set before Platform.init and Config.load read it.
        System.setProperty("user.home", Files.createTempDirectory("rpm-home").toString());
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The server runs before the window is built, and its URL goes into the config, so the
        // window connects there.
        com.syrolia.rsf.server.Main.startServer(port);
        Platform.init();
        Config.load(AppInfo.getName() + ".config");
        Config.addServer("rsf://localhost:" + port);
        Platform.loadFonts();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                window = new ApiMainWindow();
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        // The phone starts only once the window is idle; the first test then expects it to be
        // opening this phone.
        waitFor(() -> window.model.getState() instanceof UIStates$IdleState, "idle");
        // The serial is "35" followed by the port; the first test checks the window reads it.
        serial = "35" + port;
        Map<String, PhoneService> services = Phone.services();
        screen = (PhoneScreen) services.get("ScreenAccess");
        phone = new Phone("localhost", port, serial, services);
        phone.start();
    }

    @AfterAll
    static void closePhone() {
        if (phone != null) {
            phone.close();
        }
    }

    /**
     * Polls every 50 ms and fails after 15 s; the class timeout of 60 s still bounds each whole
     * test.
     */
    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + " within 15 s");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Depth first, a matching container before its children; null when nothing matches.
     */
    static <T extends Component> T find(Container in, Class<T> type, Predicate<T> which) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && which.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button with the text of the message key in the dialog shown. */
    static void click(String key) throws Exception {
        String text = Messages.getString(key);
        // Waits for the dialog and the button, then looks the button up again on the event thread
        // to click it.
        waitFor(() -> window.popupLayer.isVisible()
                && find(window.popupLayer, AbstractButton.class, b -> text.equals(b.getText())) != null, text);
        SwingUtilities.invokeAndWait(() -> find(window.popupLayer, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    static void enterCode(String code) throws Exception {
        // The only editable text field in the dialog takes the code.
        SwingUtilities.invokeAndWait(() -> find(window.popupLayer, JTextField.class, JTextField::isEditable).setText(code));
        click("activation.activate");
    }

    static boolean shown(Class<?> panel) {
        // Exactly one component in the popup layer, and of the given panel class.
        return window.popupLayer.isVisible() && window.popupLayer.getComponentCount() == 1
                && panel.isInstance(window.popupLayer.getComponent(0));
    }

    static boolean timerRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The trial timer runs in a thread of this name; while it is alive the timer is on.
            if (t.getName().equals("RSF-Timeout-UIStates$OpenState") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Order(1)
    void phoneWithoutCodeOpensToTheActivationPanelAndAnEmailRequestComesBackToIt() throws Exception {
        waitFor(() -> shown(ActivationPanel.class), "activation panel");
        assertTrue(window.model.getState() instanceof UIStates$OpeningState);
        assertEquals(serial, window.model.getServer().getSerial());

        // The activation request goes to the URL of activation.email (this machine), e-mail encoded.
        List<String> queries = new ArrayList<String>();
        HttpServer http = null;
        try {
            // Port 8080 is fixed; if it is taken the request still goes out but the query is not
            // checked.
            http = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
            http.createContext("/activate", exchange -> {
                queries.add(exchange.getRequestURI().getRawQuery());
                byte[] reply = "request received".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            http.start();
        } catch (java.net.BindException taken) {
            http = null;
        }
        try {
            // The + and @ must reach the server as %2B and %40.
            enterCode("ann+test@example.com");
            click("action.ok");
        } finally {
            if (http != null) {
                http.stop(0);
            }
        }
        if (http != null) {
            assertEquals(Arrays.asList("email=ann%2Btest%40example.com&serial=" + serial + "&product=IE-001"), queries);
        }
        // After the request the window comes back to the activation panel, still opening.
        waitFor(() -> shown(ActivationPanel.class), "activation panel again");
        assertTrue(window.model.getState() instanceof UIStates$OpeningState);
    }

    @Test
    @Order(2)
    void trialOpensThePhoneWithTheTrialTimer() throws Exception {
        click("activation.trial");
        click("action.ok");
        waitFor(() -> window.model.getState() instanceof UIStates$OpenState, "open state");
        assertFalse(window.popupLayer.isVisible());
        // The trial timer thread must be running once the phone is open.
        assertTrue(timerRunning());
        assertFalse(window.styleManager.getDefaultPanel().isOverlayHidden());
        assertTrue(window.installAction.isEnabled());
        assertTrue(window.findMenu(Messages.getString("menu.view.quality")).isEnabled());
    }

    @Test
    @Order(3)
    void framesAreDecodedShownLiveAndQualityReachesThePhone() throws Exception {
        // Quality 4 (the default) asks for RGB565: the phone's band at y 296..303 is (20, 114, 218).
        waitFor(() -> window.styleManager.getDefaultPanel().getImage() != null
                && window.styleManager.getDefaultPanel().getImage().getRGB(5, 300) == 0xFF1773DF, "RGB565 frame");
        BufferedImage shown = window.styleManager.getDefaultPanel().getImage();
        assertSame(window.model.getScreenAccess().getScreen(0), shown);
        // Rows 40 to 69 across the width; a later frame that differs there shows the screen is
        // live.
        int[] clock = shown.getRGB(0, 40, 240, 30, null, 0, 240);
        waitFor(() -> !Arrays.equals(clock, shown.getRGB(0, 40, 240, 30, null, 0, 240)), "a later frame");

        JMenu quality = window.findMenu(Messages.getString("menu.view.quality"));
        // The first item asks the phone for quality 1; the toolbar slider and the config hold it
        // as 0.
        SwingUtilities.invokeAndWait(() -> quality.getItem(0).doClick());
        waitFor(() -> "quality 1 +".equals(screen.last), "quality 1 on the phone");
        waitFor(() -> {
            int grey = window.styleManager.getDefaultPanel().getImage().getRGB(5, 300);
            return (grey & 0xFF) == ((grey >> 16) & 0xFF);
        }, "grey frame");
        assertEquals(0, window.mainPanel.getToolbar().getSlider().getLevel());
        assertEquals(0, Config.getQuality());
    }

    @Test
    @Order(4)
    void styleKeysPcKeysAndPointerReachThePhoneAndItsKeysLightTheStyle() throws Exception {
        // The phone is model StandInPhone: its style's Select key sends device key 5, Back (Escape) 6.
        JButton select = key("Select");
        SwingUtilities.invokeAndWait(() -> select.doClick());
        waitFor(() -> "key up 5".equals(screen.last), "Select released on the phone");

        MainLayeredPane canvas = window.mainPanel.getCanvas();
        SwingUtilities.invokeAndWait(() -> {
            // The key is fed straight to the canvas listeners, pressed then released, without
            // needing focus.
            for (KeyListener l : canvas.getKeyListeners()) {
                l.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, (char) 27));
                l.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, (char) 27));
            }
        });
        waitFor(() -> "key up 6".equals(screen.last), "Back (Escape) released on the phone");

        Component display = window.styleManager.getDefaultPanel();
        SwingUtilities.invokeAndWait(() -> display.dispatchEvent(
                new MouseEvent(display, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 16 + 20, 16 + 30, 1, false, MouseEvent.BUTTON1)));
        waitFor(() -> "touch 20,30".equals(screen.last), "touch on the phone");

        // Key events from the device: a key pressed on the phone lights the style key.
        assertTrue(window.keyEventsAction.isEnabled());
        // The same action is performed again at the end of the test.
        SwingUtilities.invokeAndWait(() -> window.keyEventsAction.actionPerformed(null));
        long end = System.currentTimeMillis() + 10000;
        // Key down (3, 5) is sent again every 300 ms, up to 10 s, until the style's Select shows
        // pressed.
        while (!select.getModel().isPressed() && System.currentTimeMillis() < end) {
            screen.key(3, 5);
            Thread.sleep(300);
        }
        assertTrue(select.getModel().isPressed());
        // (4, 5) releases the key.
        screen.key(4, 5);
        waitFor(() -> !select.getModel().isPressed(), "Select released in the style");
        SwingUtilities.invokeAndWait(() -> window.keyEventsAction.actionPerformed(null));
    }

    /** The key of the style shown with this name, or null. */
    static JButton key(String name) {
        // Matched by the simple class name; the tooltip must start with the name and a space, so
        // "Up" does not match a longer name.
        return find(window.mainPanel.getCanvas(), JButton.class,
                b -> b.getClass().getSimpleName().equals("KeyButton") && b.getToolTipText().startsWith(name + " "));
    }

    static JFileChooser chooser() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof javax.swing.JDialog) {
                JFileChooser c = find((Container) w, JFileChooser.class, x -> true);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    static void install(File file, boolean interactive) throws Exception {
        // invokeLater leaves the test thread free to find and drive the chooser while the action
        // is still running.
        SwingUtilities.invokeLater(() -> window.installAction.actionPerformed(null));
        waitFor(() -> chooser() != null, "install dialog");
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser c = chooser();
            // The chooser's only checkbox picks a streamed (interactive) or a copied (silent)
            // install.
            find(c, JCheckBox.class, x -> true).setSelected(interactive);
            // The chooser's filter must accept the .sis file.
            assertTrue(c.getFileFilter().accept(file));
            c.setSelectedFile(file);
            c.approveSelection();
        });
    }

    @Test
    @Order(5)
    void installStreamsAnInteractivePackageAndCopiesASilentOneByPath() throws Exception {
        File pkg = File.createTempFile("package", ".sis");
        byte[] data = new byte[30000];
        data[29999] = 9;
        Files.write(pkg.toPath(), data);
        File streamed = new File(screen.folder, pkg.getName());
        File copied = new File(screen.folder, "Data/Installs/" + pkg.getName());
        try {
            install(pkg, true);
            // All 30000 bytes first, then the action enabled again, before the next install
            // starts.
            waitFor(() -> streamed.length() == 30000, "streamed package on the phone");
            waitFor(() -> window.installAction.isEnabled(), "install done");
            assertEquals(9, Files.readAllBytes(streamed.toPath())[29999]);

            install(pkg, false);
            // A silent install puts the package under Data/Installs/ in the phone folder.
            waitFor(() -> copied.length() == 30000, "copied package on the phone");
            // The folder of the chosen file is kept as the install path.
            assertEquals(pkg.getParent(), Config.getInstallPath());
        } finally {
            pkg.delete();
            streamed.delete();
            copied.delete();
        }
    }

    @Test
    @Order(6)
    void viewOrientationTurnsThePhoneAndTheWindowShowsTheMatchingStyle() throws Exception {
        // StandInPhone's style has two orientations: Landscape sends its device key (0x21), the
        // phone's frames turn to 320x240 and the window shows the landscape style; Portrait turns back.
        JMenu orientation = window.findMenu(Messages.getString("menu.view.orientation"));
        // Item 0 is portrait and item 1 landscape.
        assertEquals(2, orientation.getItemCount());
        SwingUtilities.invokeAndWait(() -> orientation.getItem(1).doClick());
        // The landscape style has Select and no Up key.
        waitFor(() -> window.model.getScreenAccess().getScreen(0).getWidth() == 320 && key("Select") != null
                && key("Up") == null, "the landscape screen and style");
        SwingUtilities.invokeAndWait(() -> orientation.getItem(0).doClick());
        waitFor(() -> window.model.getScreenAccess().getScreen(0).getWidth() == 240 && key("Up") != null,
                "the portrait screen and style");
    }

    @Test
    @Order(7)
    void trialTimeoutShowsTheExpiredPanelAndTurnsTheWindowOff() throws Exception {
        // The trial timer (2 minutes, fixed in the code) ends in OpenState.onTimeout.
        UIStates$OpenState open = (UIStates$OpenState) window.model.getState();
        // onTimeout is called directly instead of waiting out the timer.
        open.onTimeout();
        assertTrue(window.model.getState() instanceof UIStates$ExpiredState);
        waitFor(() -> shown(TrialExpiredPanel.class), "expired panel");
        // The timer thread must be gone once expired.
        assertFalse(timerRunning());
        assertFalse(window.installAction.isEnabled());
        assertFalse(window.compactAction.isEnabled());
    }
}
