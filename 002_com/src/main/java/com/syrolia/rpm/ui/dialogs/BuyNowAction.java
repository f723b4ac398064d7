/*
 * Opens the purchase page: formats the "buy.now" message with a fixed product code as {0} and the
 * imei field text as {1}, then passes the result to Platform.openUrl. The dialog stays open.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

final class BuyNowAction
extends AbstractAction {

    private ActivationPanel panel;

    BuyNowAction(ActivationPanel p_panel) {
        super(Messages.getString("activation.buynow"));
        this.panel = p_panel;
    }

    public final void actionPerformed(ActionEvent evt) {
        Platform.openUrl(MessageFormat.format(
                Messages.getString("buy.now"),
                "IE-001",
                panel.imeiField.getText()));
    }

}
