/*
 * Answers "yes" to a confirm dialog by accepting it; the overlay then reports true to its
 * listener.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * Action that accepts the receiving dialog.
 */
final class YesAction extends AbstractAction {
    private ConfirmDialog owner;

    YesAction(ConfirmDialog owner) {
	super(Messages.getString("action.yes"));
	this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
	owner.yesButton.removeNotify();
	owner.accept();
    }
}
