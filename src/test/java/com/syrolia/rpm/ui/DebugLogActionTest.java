package com.syrolia.rpm.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

/** The Tools menu of the main window holds Debug log, enabled while a phone is open. Needs a display. */
@Timeout(60)
class DebugLogActionTest {

    @Test
    void toolsMenuHoldsDebugLogEnabledWhileAPhoneIsOpen() throws Exception {
        // Each run gets its own user.home, set before Platform.init and Config.load.
        System.setProperty("user.home", Files.createTempDirectory("rpm-home").toString());
        Platform.init();
        Config.load(AppInfo.getName() + ".config");
        AtomicReference<ApiMainWindow> window = new AtomicReference<>();
        // The window is built on the event thread; a checked exception is rethrown unchecked so it
        // fails the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                window.set(new ApiMainWindow());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // No own limit: the class timeout of 60 s ends the wait.
        while (!(window.get().model.getState() instanceof UIStates$IdleState)) {
            Thread.sleep(100);
        }
        JMenu tools = window.get().findMenu(Messages.getString("menu.tools"));
        Action debugLog = null;
        for (int i = 0; i < tools.getItemCount(); i++) {
            // getItem gives null for separators, hence the null check.
            if (tools.getItem(i) != null && tools.getItem(i).getAction() instanceof DebugLogAction) {
                debugLog = tools.getItem(i).getAction();
            }
        }
        assertNotNull(debugLog);
        // Disabled while idle, before any phone is open.
        assertFalse(debugLog.isEnabled());
        // what the open state enables, and the idle state disables again
        SwingUtilities.invokeAndWait(() -> window.get().screenshotAction.setEnabled(true));
        assertTrue(debugLog.isEnabled());
        // Entering the idle state again must turn it off.
        SwingUtilities.invokeAndWait(() -> new UIStates$IdleState(window.get()).enter());
        assertFalse(debugLog.isEnabled());
    }
}
