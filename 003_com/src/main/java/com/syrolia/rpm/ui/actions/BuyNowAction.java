/*
 * Swing action that, when fired, shows the localized "buy.now" message with a fixed code as the
 * first argument and the activation form's field text as the second.
 */
package com.syrolia.rpm.ui.actions;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

import com.syrolia.rpm.util.MessageDisplay;
import com.syrolia.rpm.model.Messages;

final class BuyNowAction extends AbstractAction {

    private ActivationForm panel;

    BuyNowAction(final ActivationForm panel) {
        super(Messages.get("activation.buynow"));
        this.panel = panel;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(final ActionEvent e) {
        // The field is read on each click, so text typed after construction is used.
        MessageDisplay.show(MessageFormat.format(Messages.get("buy.now"), "UE-001", this.panel.textField.getText()));
    }

}
