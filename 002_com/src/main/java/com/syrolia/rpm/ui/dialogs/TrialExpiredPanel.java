/*
 * Message panel shown when the trial has ended. Its text is formatted with the application name,
 * the license icon replaces the info icon, and buy and later buttons replace OK. onShow makes buy
 * the default button.
 */
package com.syrolia.rpm.ui.dialogs;

import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;

public final class TrialExpiredPanel 
extends MessagePanel {

    String key;
    JButton buyButton;
    
    public TrialExpiredPanel(String key) {
        super(
                Messages.getString("activation.trial.expired.title"),
                MessageFormat.format(
                        Messages.getString("activation.trial.expired.msg"),
                        AppInfo.getAppName()),
                MessagePanel.TYPE_INFO
                );
        
        // Replaces the info icon that MessagePanel chose for TYPE_INFO.
        setImage("license_icon.png");
        
        // Assigned after super returns; BuyNowExpiredAction reads key only when clicked, by which
        // time it is set.
        this.key = key;
        
    }

    @Override
    protected final void addButtons(JPanel panel) {
        // Runs inside the super constructor; the value assigned here persists because buyButton
        // has no field initializer.
        buyButton = new TextButton(new BuyNowExpiredAction(this));
        panel.add(buyButton); 
        
        panel.add(new TextButton(new LaterAction(this)));
    }
    
    @Override
    public final void onShow() {
        super.onShow();
        getRootPane().setDefaultButton(buyButton);
    }

}
