/*
 * Builds the same purchase link as BuyNowAction but fills it from the expired panel's key. After
 * opening the page it accepts the panel, so choosing to buy also dismisses the dialog with a true
 * result.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

final class BuyNowExpiredAction
extends AbstractAction {

    private TrialExpiredPanel panel;

    BuyNowExpiredAction(TrialExpiredPanel p_panel) {
        super(Messages.getString("activation.buynow"));
        this.panel = p_panel;
    }

    public final void actionPerformed(ActionEvent evt) {
        Platform.openUrl(MessageFormat.format(
                Messages.getString("buy.now"),
                "IE-001",
                panel.key));
        panel.buyButton.removeNotify();
        panel.accept();
    }

}
