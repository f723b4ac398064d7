package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;

/**
 * View › Toolbar: shows or hides the toolbar, as its own toggle button does.
 */
final class ViewAction extends AbstractAction {

	private MainFrame window;

	ViewAction(MainFrame window) {
		super(Messages.getString("menu.view.toolbar")); //$NON-NLS-1$
		this.window = window;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The menu item delegates to the toolbar's own toggle action, so the menu and the button
		// share one state.
		window.mainPanel.toggleAction.actionPerformed(e);
	}
}
