/*
 * "Later" choice on the trial-expired panel: rejects it, so its host ends the dialog with a false
 * result and no purchase page is opened.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

final class LaterAction
extends AbstractAction {

    private TrialExpiredPanel panel;
    
    LaterAction(TrialExpiredPanel p_panel) {
        super(Messages.getString("activation.later"));
        this.panel = p_panel;
    }

    public final void actionPerformed(ActionEvent evt) {
        panel.buyButton.removeNotify();
        panel.reject();
    }

}
