/*
 * Stores the settings dialog's values in Settings and then accepts the dialog.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.Settings;

/**
 * Action that accepts the receiving dialog and stores the given settings.
 */
final class SaveSettingsAction extends AbstractAction {
    private SettingsDialog settingsDialog;

    SaveSettingsAction(SettingsDialog settingsDialog) {
	super(Messages.get("action.ok"));
	this.settingsDialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent e) {
	// store options
	File folder = new File(settingsDialog.folderField.getText());
	// A missing folder is created, and the absolute path is stored whether or not mkdirs
	// succeeded.
	if (!folder.isDirectory())
	    folder.mkdirs();
	Settings.setDataFolder(folder.getAbsolutePath());
	Settings.setOptionBox1(settingsDialog.optionBox1.getSelectedItem().toString());
	// The second and third option boxes may be absent from the dialog; when one is null, its
	// stored value is left unchanged.
	if (settingsDialog.optionBox2 != null)
	    Settings.setOptionBox2(settingsDialog.optionBox2.getSelectedItem().toString());
	if (settingsDialog.optionBox3 != null)
	    Settings.setOptionBox3(settingsDialog.optionBox3.getSelectedItem().toString());
	Settings.setOptionCheck2(settingsDialog.optionCheck2.isSelected());
	Settings.setOptionCheck1(settingsDialog.optionCheck1.isSelected());
	// Accepting comes last, so the overlay's listener is told only after all values are stored.
	settingsDialog.accept();
    }
}
