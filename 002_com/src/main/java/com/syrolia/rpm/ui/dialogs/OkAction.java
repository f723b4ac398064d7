/*
 * OK action of message panels: accepts the panel, so its host ends the dialog with a true result.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

final class OkAction
extends AbstractAction {

    private MessagePanel panel;
    
    OkAction(MessagePanel panel) {
        super(Messages.getString("action.ok"));
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        panel.okButton.removeNotify();
        panel.accept();
    }

}
