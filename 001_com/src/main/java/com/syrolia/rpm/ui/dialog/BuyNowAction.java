/*
 * Opens the online purchase page in a browser and leaves the activation dialog open.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

/**
 * Action that opens a new browser window for online purchasing.
 */
final class BuyNowAction extends AbstractAction {

    private ActivationDialog dialog;

    BuyNowAction(ActivationDialog dialog) {
	super(Messages.getString("activation.buynow"));
	this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
	// The "buy.now" message is a MessageFormat pattern that gets two arguments: the fixed "DE-001"
	// string as {0} and the IMEI from the dialog as {1}.
	Platform.openUrl(MessageFormat.format(Messages.getString("buy.now"),
		"DE-001", dialog.imeiField.getText()));
    }
}
