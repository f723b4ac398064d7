/*
 * Opens the settings dialog over the main frame and keeps this action disabled while that dialog
 * is shown.
 */
package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Images;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ui.dialog.ResultListener;
import com.syrolia.rpm.ui.dialog.SettingsDialog;

/**
 * Action to change client settings.
 */
final class PreferencesAction extends AbstractAction implements ResultListener {
    private MainFrame frame;

    PreferencesAction(MainFrame frame) {
	super(Messages.get("menu.tools.preferences"));
	this.frame = frame;
	putValue("IMAGE", Images.load("action_options.png"));
    }

    public final void actionPerformed(ActionEvent e) {
	// Disabling after the dialog is shown stops a second click from stacking another settings
	// dialog; onResult turns the action back on, whatever the answer.
	frame.showDialog(new SettingsDialog(), this);
	setEnabled(false);
    }

    public final void onResult(boolean answer) {
	setEnabled(true);
    }
}
