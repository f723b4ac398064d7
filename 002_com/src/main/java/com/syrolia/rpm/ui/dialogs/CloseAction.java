/*
 * Close action of the about panel: accepts it, ending the dialog with a true result, which is the
 * about panel's only outcome.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

final class CloseAction 
extends AbstractAction {
    
    private AboutPanel panel;
    
    CloseAction(AboutPanel panel) {
        super(Messages.getString("action.close"));
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        panel.closeButton.removeNotify();
        panel.accept();
    }

}
