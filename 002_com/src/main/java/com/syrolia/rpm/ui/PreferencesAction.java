package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ui.dialogs.OptionsDialog;
import com.syrolia.rpm.ui.dialogs.ResultListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Launches the options dialog.
 */
final class PreferencesAction extends AbstractAction implements ResultListener {

    /**
     * Main frame reference.
     */
    private MainFrame frame;

    /**
     * Constructor.
     * @param frame parent frame reference
     */
    PreferencesAction(final MainFrame frame) {
        super();
        this.frame = frame;
        putValue(NAME, Messages.getString("menu.tools.preferences"));
        putValue("IMAGE", ImageCache.getImage("action_options.png"));
    }

    /**
     * Called when the options menu item is selected or
     * the shortcut is pressed.
     * @param event Java event data
     */
    public final void actionPerformed(final ActionEvent event) {
        frame.showNoticeWithCallback(new OptionsDialog(), this);
        // Disabled while the dialog is open so it cannot be opened twice; onResult enables it
        // again whatever the result.
        setEnabled(false);
    }

    /**
     * Called when the options dialog is closed; enables the action again.
     * @param needsChange true if settings have to be updated
     */
    public final void onResult(final boolean needsChange) {
        setEnabled(true);
    }

}
