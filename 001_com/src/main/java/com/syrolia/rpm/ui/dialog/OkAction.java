/*
 * Answers a message dialog with "ok" by accepting it; the overlay then reports true to its
 * listener.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * Action that accepts the receiving dialog
 */
final class OkAction extends AbstractAction {
    private MessageDialog owner;

    OkAction(MessageDialog owner) {
	super(Messages.getString("action.ok"));
	this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
	owner.okButton.removeNotify();
	owner.accept();
    }
}
