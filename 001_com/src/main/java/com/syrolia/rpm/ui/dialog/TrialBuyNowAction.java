/*
 * Opens the purchase page for the trial-expired dialog and then accepts that dialog, closing it.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

/**
 * Action to open a browser with link to a purchase page.
 */
final class TrialBuyNowAction extends AbstractAction {

    private TrialExpiredDialog dialog;

    TrialBuyNowAction(TrialExpiredDialog dialog) {
	super(Messages.getString("activation.buynow"));
	this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
	// The pattern gets the same first argument as BuyNowAction, with the dialog's license value as
	// {1}.
	Platform.openUrl(MessageFormat.format(Messages.getString("buy.now"),
		"DE-001", dialog.license));
	dialog.buyButton.removeNotify();
	dialog.accept();
    }
}
