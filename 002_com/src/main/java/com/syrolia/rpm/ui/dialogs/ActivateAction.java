/*
 * Serves both as the action of the activate button and as a listener on the code field's document.
 * It enables itself only while the field holds at least five characters. When triggered, it stores
 * the trimmed code on the panel, accepts the panel and clears the field.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.syrolia.rpm.model.Messages;

final class ActivateAction
extends AbstractAction
implements DocumentListener {

    private ActivationPanel panel;

    ActivateAction(ActivationPanel imp_mainPanel) {
        super(Messages.getString("activation.activate"));
        this.panel = imp_mainPanel;
    }

    public final void actionPerformed(ActionEvent imp_e) {
        panel.activateButton.removeNotify();
        // The code is stored before accept, which can dismiss the dialog and wake a caller that
        // then reads getCode.
        panel.code = panel.codeField.getText().trim();
        panel.accept();
        // Clearing the field fires removeUpdate, which disables the action again for the next
        // showing.
        panel.codeField.setText("");
    }

    public final void changedUpdate(DocumentEvent evt) {
        String code = panel.codeField.getText();
        // Length is counted before trimming, so "  ab " (5 characters) enables the action although
        // the stored code would be "ab".
        panel.activateAction.setEnabled(code != null && code.length() >= 5);
    }

    public final void insertUpdate(DocumentEvent evt) {
        changedUpdate(evt);
    }

    public final void removeUpdate(DocumentEvent evt) {
        changedUpdate(evt);
    }

}
