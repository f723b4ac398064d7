/*
 * Opens the product link stored on the given StatusButton through the platform's URL opener.
 */
package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.platform.Platform;

final class CommandAction extends AbstractAction {
	private StatusButton panel;
	
	CommandAction(StatusButton panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Platform.openUrl(panel.productUrl);
	}
}
