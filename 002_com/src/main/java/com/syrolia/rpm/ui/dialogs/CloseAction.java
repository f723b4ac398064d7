package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

final class CloseAction 
extends AbstractAction {
    
    private AboutPanel panel;
    
    CloseAction(AboutPanel imp_mainPanel) {
        super(Messages.getString("action.close"));
        this.panel = imp_mainPanel;
    }

    /**
     * Closes the About panel as accepted.
     */
    public final void actionPerformed(ActionEvent imp_e) {
        panel.closeButton.removeNotify();
        panel.accept();
    }

}
