package com.syrolia.rpm.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import com.syrolia.rpm.model.Messages;

public final class InstallDialog {

	private JFileChooser fileChooser;
	private JCheckBox interactiveBox;
	final MainFrame owner;

	InstallDialog(MainFrame owner) {
		this.owner = owner;
		// The chooser is built with this dialog as an argument before the accessory exists, so it
		// must not rely on the accessory during construction.
		fileChooser = new FileChooserDialog(this, owner);

		interactiveBox = new JCheckBox(Messages.getString("install.interactive"), false);

		// add the interactive-install control as the file chooser's "accessory"
		JPanel accessory = new JPanel();
		accessory.setBorder(BorderFactory.createTitledBorder(
				Messages.getString("install.options")));
		accessory.add(interactiveBox);

		// hide the install options on Windows Mobile
		accessory.setVisible(!owner.model.isKnown("windows mobile"));
		// Starts every dialog unselected, so installs are silent unless the user ticks the box.
		interactiveBox.setSelected(false);
		fileChooser.setAccessory(accessory);
	}

	/**
	 * Show the dialog modally.
	 * @param parent={@link JFrame} or {@link JInternalFrame}
	 * @return {@link JFileChooser#APPROVE_OPTION} or {@link JFileChooser#CANCEL_OPTION}
	 */
	public final int showDialog(Component parent) {
		String title = Messages.getString("install.dialog.button");
		return fileChooser.showDialog(parent, title);
	}

	/**
	 * Get the user-selected file.
	 * @return {@link File} selected by the user
	 */
	public final File getSelectedFile() {
		return fileChooser.getSelectedFile();
	}

	/**
	 * Get suggested directory for future operations.
	 * @return {@link File} last visited directory during an operation
	 */
	public final File getCurrentDirectory() {
		return fileChooser.getCurrentDirectory();
	}

	/**
	 * Determine whether to perform a silent installation.
	 * @return {@code true} unless the interactive option is selected, {@code false} otherwise
	 */
	public final boolean isSilent() {
		if (!interactiveBox.isSelected()) {
			return true; // default case - silent
		}
		return false;
	}
}
