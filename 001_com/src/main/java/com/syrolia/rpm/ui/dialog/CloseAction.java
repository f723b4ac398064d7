/*
 * Closes the about dialog by accepting it; accept sets the "result" client property, which the
 * overlay watches to dismiss the dialog.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * Action to accept the receiving dialog
 */
final class CloseAction extends AbstractAction {
    private AboutDialog dialog;

    CloseAction(AboutDialog dialog) {
        super(Messages.getString("action.close"));
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.okButton.removeNotify();
        dialog.accept();
    }
}
