/*
 * Answers "no" to a confirm dialog by rejecting it; the overlay then reports false to its
 * listener.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * Action that rejects the receiving dialog.
 */
final class NoAction extends AbstractAction {
    private ConfirmDialog owner;

    NoAction(ConfirmDialog owner) {
	super(Messages.getString("action.no"));
	this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
	owner.yesButton.removeNotify();
	owner.reject();
    }
}
