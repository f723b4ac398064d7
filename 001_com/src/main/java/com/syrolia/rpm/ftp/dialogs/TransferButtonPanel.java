/*
 * Two stacked arrow buttons whose behavior comes from the actions handed to setLeftAction and
 * setRightAction.
 */
package com.syrolia.rpm.ftp.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class TransferButtonPanel extends JPanel {

	private JButton leftButton = new JButton("<-");

	private JButton rightButton = new JButton("->");

	TransferButtonPanel() {
		JPanel panel = new JPanel(new GridLayout(2, 1, 0, 6));
		panel.add(leftButton);
		panel.add(rightButton);
		GridBagLayout layout = new GridBagLayout();
		Insets insets = new Insets(2, 2, 2, 2);
		// Anchor CENTER with fill NONE keeps the button column at its preferred size in the middle
		// of the panel however the panel is resized.
		layout.setConstraints(panel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 1, 1));
		setLayout(layout);
		add(panel);
	}

	public final void setRightAction(Action rightAction) {
		// setAction configures the button from the action, so its text, icon, tooltip and enabled
		// state follow the action instead of the "->" label.
		rightButton.setAction(rightAction);
	}

	public final void setLeftAction(Action leftAction) {
		leftButton.setAction(leftAction);
	}
}
