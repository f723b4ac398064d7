package com.syrolia.rpm.ui.dialog;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Generic dialog with image, text, and yes/no buttons.
 * <p>
 * Check the "result" client property to find out whether the "yes" button
 * or the "no" button was pressed.
 */
public final class ConfirmDialog extends MessageDialog {
    JButton yesButton;

    public ConfirmDialog(String title, String message, int level) {
        super(title, message, level);
    }

    @Override
    protected final void addButtons(JPanel buttons) {
        // add yes and no buttons
        buttons.add(yesButton = new TextButton(new YesAction(this)));
        buttons.add(new TextButton(new NoAction(this)));
    }

    @Override
    public final void reset() {
        super.reset();
        // Replaces the default button set by MessageDialog.reset, where okButton is null because
        // addButtons is overridden.
        getRootPane().setDefaultButton(yesButton);
    }

}
