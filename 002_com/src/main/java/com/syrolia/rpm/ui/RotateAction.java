package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * Toggle the screen's orientation.
 */
final class RotateAction extends AbstractAction {

	private MainFrame owner;

	RotateAction(MainFrame owner) {
		super(Messages.getString("menu.view.orientation.rotate"));
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent ev) {
		// Rotation sends the key of the style's only orientation; this action keeps no
		// orientation state.
		new OrientationAction(owner, owner.styleManager.getOrientations().get(0)).actionPerformed(ev);
	}
}
