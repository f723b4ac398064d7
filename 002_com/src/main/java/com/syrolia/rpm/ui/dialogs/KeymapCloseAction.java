package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * Closes the keymap panel after calling removeNotify on its close button.
 */
final class KeymapCloseAction extends AbstractAction {

    private KeymapPanel owner;

    KeymapCloseAction(KeymapPanel owner) {
        // The button label comes from the messages file.
        super(Messages.getString("action.close"));
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event) {
        // Runs before close so the button is detached from its native peer first.
        owner.closeButton.removeNotify();
        // This runs after removeNotify, so the panel closes with its button already detached.
        owner.accept();
    }
}
