/*
 * Help-menu action that, when triggered, asks the owning frame to show a freshly built about panel
 * as a notice.
 */
package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ui.dialogs.AboutPanel;

/**
 * Display a panel with information about the program.
 */
final class AboutAction extends AbstractAction {

	private MainFrame owner;

	AboutAction(MainFrame owner) {
		// The label is the localized pattern with the program's display name substituted for its
		// placeholder.
		super(MessageFormat.format(Messages.getString("menu.help.about"), AppInfo.getDisplayName()));
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent ev) {
		owner.showNotice(new AboutPanel());
	}
}
