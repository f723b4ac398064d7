/*
 * Path entry row with a combo of RemoteEntry items beside an editable text field. getPath prefers
 * the typed text and falls back to the combo's selected item. setEnabled switches both parts
 * together, and Enter in the field fires whatever action bindEnterAction registered.
 */
package com.syrolia.rpm.ftp.dialogs;

import com.syrolia.rpm.ftp.RemoteEntry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public final class PathBar extends JPanel {

	private JComboBox pathCombo;
	private JTextField pathField;

	public PathBar(ComboBoxModel comboModel) {
		pathCombo = new JComboBox<>(comboModel);
		pathField = new JTextField();
		pathField.setEditable(true);
		layoutComponents();
	}

	@Override
	public final void setEnabled(boolean enabled) {
		pathCombo.setEnabled(enabled);
		pathField.setEnabled(enabled);
	}

	public final void setPath(String path) {
		pathField.setText(path);
	}

	public final void setSelectedFile(RemoteEntry file) {
		pathCombo.setSelectedItem(file);
		repaint();
	}

	public final RemoteEntry getSelectedFile() {
		return (RemoteEntry) pathCombo.getSelectedItem();
	}

	/**
	 * Null or empty text means the combo selection is used through toString, so an item must be
	 * selected then; for example, an empty field with an entry printing as /pub selected returns
	 * /pub.
	 */
	public final String getPath() {
		String path = pathField.getText();
		if (path == null || path.length() <= 0) {
			return pathCombo.getSelectedItem().toString();
		}
		return path;
	}

	public final void addItemListener(ItemListener listener) {
		pathCombo.addItemListener(listener);
	}

	public final void bindEnterAction(Action action) {
		// The action is stored under one fixed key, so a later call replaces the earlier one; the
		// binding sits in the field's focused input map, so it fires only while the field has
		// focus.
		pathField.getActionMap().put("PATH_ENTER_ACTION", action);
		pathField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "PATH_ENTER_ACTION");
	}

	private void layoutComponents() {
		GridBagLayout layout = new GridBagLayout();
		Insets insets = new Insets(2, 2, 2, 2);
		// Constructor arguments run gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
		// fill, insets, ipadx, ipady: spare width splits 3 to 7 between combo and field, and the
		// field gets 6 extra pixels of height.
		Object[][] components = new Object[][]{{pathCombo, new GridBagConstraints(0, 0, 1, 1, 0.3, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 1, 1)},
				{pathField, new GridBagConstraints(1, 0, 1, 1, 0.7, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 1, 6)}};
		setLayout(layout);
		for (int i = 0; i < components.length; i++) {
			JComponent comp = (JComponent) components[i][0];
			layout.setConstraints(comp, (GridBagConstraints) components[i][1]);
			add(comp);
		}
	}
}
