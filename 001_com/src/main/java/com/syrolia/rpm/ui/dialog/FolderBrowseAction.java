/*
 * Lets the user pick the data folder for the settings dialog; the action has only an icon and no
 * text name.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import com.syrolia.rpm.model.Images;

/**
 * Action to browse for a target directory
 */
final class FolderBrowseAction extends AbstractAction {
    private SettingsDialog settingsDialog;

    FolderBrowseAction(SettingsDialog settingsDialog) {
	super();
	this.settingsDialog = settingsDialog;
	putValue("IMAGE", Images.load("folder_icon.png"));
    }

    public final void actionPerformed(ActionEvent e) {
	JFileChooser chooser = new FolderChooser(this);
	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	// The chooser starts at the folder typed in the field, and only an approved selection replaces
	// the field's text; cancelling leaves it unchanged.
	chooser.setCurrentDirectory(new File(settingsDialog.folderField.getText()));
	if (chooser.showOpenDialog(settingsDialog) == JFileChooser.APPROVE_OPTION)
	    settingsDialog.folderField.setText(chooser.getSelectedFile().toString());
    }
}
