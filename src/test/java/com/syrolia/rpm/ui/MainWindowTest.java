package com.syrolia.rpm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

/**
 * The main window as Main builds it: it starts (or joins) the RSF server on port 1200, reaches
 * the idle state, and the states decide which actions are enabled. Needs a display (Xvfb).
 */
@TestMethodOrder(OrderAnnotation.class)
@Timeout(60)
class MainWindowTest {

    /**
     * One window for all tests; the Order annotations run them in sequence on its shared state.
     */
    static ApiMainWindow window;
    /** The states the session entered, in order, as Session logs them. */
    static final List<String> states = new CopyOnWriteArrayList<String>();
    static final Logger log = Logger.getLogger("com.syrolia.log");

    @BeforeAll
    static void buildWindow() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("rpm-home").toString());
        Platform.init();
        Config.load(AppInfo.getName() + ".config");
        Platform.loadFonts();
        // The handler is added before the window is built so InitState is not missed.
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                // Only messages starting with UIStates$ are kept; valueOf turns a null message
                // into "null" instead of throwing.
                if (String.valueOf(r.getMessage()).startsWith("UIStates$")) {
                    states.add(r.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // A checked exception cannot leave the Runnable, so it is carried out and rethrown on the
        // test thread.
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
    }

    @Test
    @Order(1)
    void reachesIdleWithTheIdlePanel() throws Exception {
        // Up to 30 s for idle; the loop ends either way and the assertion below reports what was
        // seen.
        long end = System.currentTimeMillis() + 30000;
        while (!states.contains("UIStates$IdleState") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // Only the first two states are compared, so a later Opening does not fail it.
        assertEquals(Arrays.asList("UIStates$InitState", "UIStates$IdleState"), states.subList(0, Math.min(2, states.size())));
        assertEquals(AppInfo.getAppName(), window.getTitle());
        boolean idlePanelShown = false;
        for (Component c : window.mainPanel.getCanvas().getComponents()) {
            idlePanelShown |= c instanceof IdlePanel && c.isVisible();
        }
        // A phone already on a running server moves the window on to Opening, which hides the panel.
        if (window.model.getState() instanceof UIStates$IdleState) {
            assertTrue(idlePanelShown);
        }
        // The menu bar holds four menus.
        assertEquals(4, window.getJMenuBar().getMenuCount());
    }

    @Test
    @Order(2)
    void idleEnablesOnlyWhatNeedsNoDevice() {
        // Opening, which may follow at once, changes none of these.
        assertFalse(window.findMenu(Messages.getString("menu.view.quality")).isEnabled());
        assertFalse(window.findMenu(Messages.getString("menu.view.orientation")).isEnabled());
        assertFalse(window.keyEventsAction.isEnabled());
        assertFalse(window.compactAction.isEnabled());
        assertFalse(window.screenshotAction.isEnabled());
        assertFalse(window.recordAction.isEnabled());
        assertFalse(window.pauseAction.isEnabled());
        assertFalse(window.installAction.isEnabled());
        assertFalse(window.keymapAction.isEnabled());
        assertFalse(window.mainPanel.getToolbar().getSlider().isEnabled());
        assertTrue(window.quitAction.isEnabled());
        assertTrue(window.fullScreenMenuAction.isEnabled());
    }

    @Test
    @Order(3)
    void expiredTurnsEverythingOffIncludingPause() {
        // Both are turned on first so the test shows ExpiredState turning them off.
        window.pauseAction.setEnabled(true);
        window.recordAction.setEnabled(true);
        window.model.setState(new UIStates$ExpiredState(window, "0123456789"));
        assertTrue(window.model.getState() instanceof UIStates$ExpiredState);
        assertFalse(window.pauseAction.isEnabled());
        assertFalse(window.recordAction.isEnabled());
        assertFalse(window.findMenu(Messages.getString("menu.view.quality")).isEnabled());
    }

    @Test
    @Order(4)
    void statusButtonStillPaintsWhenADeviceImageCannotBeDecoded() throws Exception {
        // An image that cannot be decoded must not make painting throw; the test passes if
        // paintComponent returns.
        StatusButton button = new StatusButton();
        button.setSize(60, 60);
        button.loadIcon(new ByteArrayInputStream("not an image".getBytes("ASCII")));
        Graphics2D g = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB).createGraphics();
        button.paintComponent(g);
        g.dispose();
    }
}
