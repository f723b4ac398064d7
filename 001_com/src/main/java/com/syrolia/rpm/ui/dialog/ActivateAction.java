/*
 * Submits the code typed into the activation dialog and keeps its own enabled state in step with
 * the code field. It is enabled once the field holds five or more characters.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.syrolia.rpm.model.Messages;

/**
 * Action that accepts the entered activation code; it is enabled once at
 * least five characters have been entered.
 */
final class ActivateAction extends AbstractAction implements DocumentListener {

    private ActivationDialog dialog;

    ActivateAction(ActivationDialog dialog) {
	super(Messages.getString("activation.activate"));
	this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
	dialog.activateButton.removeNotify();
	// The code is stored trimmed, before accept() lets the overlay dismiss the dialog and hand the
	// answer to its listener, who then reads getCode().
	dialog.code = dialog.codeField.getText().trim();
	dialog.accept();
	// Clearing the field leaves the stored code in place, and the resulting document event
	// disables this action again.
	dialog.codeField.setText("");
    }

    public final void changedUpdate(DocumentEvent e) {
	String code = dialog.codeField.getText();
	// The length is counted before trimming, so "  ab " (five characters) enables the action even
	// though the stored code becomes "ab".
	dialog.activateAction.setEnabled(code != null && code.length() >= 5);
    }

    public final void insertUpdate(DocumentEvent e) {
	changedUpdate(e);
    }

    public final void removeUpdate(DocumentEvent e) {
	changedUpdate(e);
    }
}
