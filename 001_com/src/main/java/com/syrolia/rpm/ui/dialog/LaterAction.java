/*
 * Rejects the trial-expired dialog so that the user can continue without buying; the false result
 * closes the dialog through the overlay.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * Action that rejects the receiving dialog.
 */
final class LaterAction extends AbstractAction {
    private TrialExpiredDialog dialog;

    LaterAction(TrialExpiredDialog dialog) {
	super(Messages.getString("activation.later"));
	this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
	dialog.buyButton.removeNotify();
	dialog.reject();
    }
}
