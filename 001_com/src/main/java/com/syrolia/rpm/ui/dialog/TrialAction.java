package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * Action that rejects the receiving dialog and clears the entered code.
 */
final class TrialAction extends AbstractAction {
    private ActivationDialog dialog;

    TrialAction(ActivationDialog dialog) {
	super(Messages.getString("activation.trial"));
	this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
	dialog.activateButton.removeNotify();
	dialog.reject();
	// Cleared after reject so the dialog starts empty when shown again.
	dialog.codeField.setText("");
    }
}
