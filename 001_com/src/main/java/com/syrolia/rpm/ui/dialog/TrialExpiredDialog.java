/*
 * Trial-expired notice built on MessageDialog. It replaces the ok button with a buy-now button and
 * a later button, and the license icon replaces the info icon. The MessageDialog constructor calls
 * the overridden addButtons before this constructor's body runs.
 */
package com.syrolia.rpm.ui.dialog;

import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;

/**
 * Popup dialog to inform user that the trial period has expired.
 */
public final class TrialExpiredDialog extends MessageDialog {
    JButton buyButton;
    /** IMEI used for the purchase link */
    String license;

    public TrialExpiredDialog(String license) {
	super(Messages.getString("activation.trial.expired.title"),
		MessageFormat.format(Messages.getString("activation.trial.expired.msg"), 
			AppInfo.getAppName()), MessageDialog.INFO);
	setImage("license_icon.png");
	// License is only read when the buy button is clicked, so it is fine that it is assigned after
	// the buttons exist.
	this.license = license;
    }

    @Override
    protected final void addButtons(JPanel buttons) {
	// The field has no initializer, so the button assigned here during the superclass constructor
	// is kept.
	buttons.add(buyButton = new TextButton(new TrialBuyNowAction(this)));
	buttons.add(new TextButton(new LaterAction(this)));
    }

    @Override
    public final void reset() {
	super.reset();
	// The superclass reset points at okButton, which this dialog never creates, so the buy button
	// is made the default afterwards.
	getRootPane().setDefaultButton(buyButton);
    }
}
