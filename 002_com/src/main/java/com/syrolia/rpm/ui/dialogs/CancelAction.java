/*
 * Cancel action for the options dialog: rejects it without writing any control value to Config, so
 * its host ends the dialog with a false result.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

final class CancelAction
extends AbstractAction {
    
    private OptionsDialog panel;
    
    CancelAction(OptionsDialog panel) {
        super(Messages.getString("action.cancel"));
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        panel.reject();
    }

}
