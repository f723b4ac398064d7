/*
 * Swing action, with the same buy-now label, that shows the "buy.now" message filled with a fixed
 * code and the dialog's product code, then tears the dialog down.
 */
package com.syrolia.rpm.ui.actions;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

import com.syrolia.rpm.util.MessageDisplay;
import com.syrolia.rpm.model.Messages;

final class BuyNowDismissAction extends AbstractAction {

    private PurchaseDialog dialog;

    BuyNowDismissAction(final PurchaseDialog dialog) {
        super(Messages.get("activation.buynow"));
        this.dialog = dialog;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(final ActionEvent e) {
        MessageDisplay.show(MessageFormat.format(Messages.get("buy.now"), "UE-001", this.dialog.productCode));

        // This runs after the message call returns, and it detaches the content before close() is
        // called.
        this.dialog.content.removeNotify();
        this.dialog.close();
    }

}
