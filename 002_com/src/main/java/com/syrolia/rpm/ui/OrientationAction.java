package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.ui.style.Orientation;

/**
 * View › Orientation item: turns the device to the orientation by sending its key.
 */
final class OrientationAction extends AbstractAction {

	private MainFrame window;
	private Orientation orientation;

	OrientationAction(MainFrame window, Orientation orientation) {
		super(orientation.name);
		this.window = window;
		this.orientation = orientation;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		window.model.sendKey(3, orientation.keyCode);
		window.model.sendKey(4, orientation.keyCode);
	}
}
