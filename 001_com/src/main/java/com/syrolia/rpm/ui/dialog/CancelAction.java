/*
 * Rejects the settings dialog without storing any option; the false result goes to the overlay,
 * which closes the dialog.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * Action that rejects the receiving dialog
 */
final class CancelAction extends AbstractAction {
    private SettingsDialog dialog;

    CancelAction(SettingsDialog dialog) {
	super(Messages.get("action.cancel"));
	this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
	dialog.reject();
    }
}
