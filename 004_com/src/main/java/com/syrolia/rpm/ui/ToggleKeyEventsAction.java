package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Messages;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

/**
 * Switches key handling between the device and the PC; active means the next press gives keys to
 * the device.
 */
public final class ToggleKeyEventsAction extends AbstractAction {
    boolean active;
    private MainWindow window;

    ToggleKeyEventsAction(MainWindow window) {
        super();
        this.window = window;
        reset();
    }

    public final void actionPerformed(ActionEvent ev) {
        // The current flag is applied before it flips, so the label shows the next action.
        window.controller.setKeyCapture(this.active);
        if (active) {
            try {
                window.controller.loadKeyEvents(
                    window.controller.getConnection().getKeyMap());
            } catch (IOException ex) {
                this.window.showError(Messages.get("error.keyevents.title"),
                               ex.getMessage());
            }

        } else {
            window.controller.releaseKeyEvents();
        }

        this.active = !this.active;

        updateLabel();
    }

    private void updateLabel() {
        String bundleKey;

        if (active)
            bundleKey = "menu.tools.keyevents.device";
        else
            bundleKey = "menu.tools.keyevents.pc";

        putValue(NAME, Messages.get(bundleKey));
    }

    /**
     * Returns to the state where the next press captures keys for the device.
     */
    public final void reset() {
        this.active = true;
        updateLabel();
    }
}
