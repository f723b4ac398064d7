/*
 * Trial choice on the activation panel: rejects it, so its host ends the dialog with a false
 * result. It then clears the code field and leaves any stored code unchanged.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

final class TrialAction 
extends AbstractAction {

    private ActivationPanel panel;

    TrialAction(ActivationPanel imp_mainPanel) {
        super(Messages.getString("activation.trial"));
        this.panel = imp_mainPanel;
    }

    public final void actionPerformed(ActionEvent imp_e) {
        panel.activateButton.removeNotify();
        panel.reject();
        panel.codeField.setText("");
    }

}
