/*
 * Switches key input between the device and the PC. active holds the step the next action applies:
 * true enables input and starts events for the server's unique id, and false stops them. The flag
 * then flips and the label is refreshed.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Messages;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

public final class ToggleKeyEventsAction extends AbstractAction {
    boolean active;
    private MainFrame window;

    ToggleKeyEventsAction(MainFrame window) {
        super();
        this.window = window;
        reset();
    }

    public final void actionPerformed(ActionEvent ev) {
        window.model.setInputEnabled(this.active);
        if (active) {
            try {
                window.model.startEvents(
                    window.model.getServer().getUniqueId());
            } catch (IOException ex) {
                // A failed start is only reported; active still flips, so the next action calls
                // stopEvents.
                this.window.showMessage(Messages.getString("error.keyevents.title"),
                               ex.getMessage());
            }

        } else {
            window.model.stopEvents();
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

        putValue(NAME, Messages.getString(bundleKey));
    }

    /**
     * Sets active to true so that the next action starts events again.
     */
    public final void reset() {
        this.active = true;
        updateLabel();
    }
}
