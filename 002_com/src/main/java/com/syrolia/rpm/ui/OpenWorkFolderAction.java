/*
 * Menu action that, when triggered, passes the work folder from the config to the platform's URL
 * opener.
 */
package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

/**
 * Invokes the preexisting system file browser on the working folder
 * @see Config#getWorkFolder()
 */
final class OpenWorkFolderAction extends AbstractAction {

	OpenWorkFolderAction(MainFrame owner) {
		super(Messages.getString("menu.tools.openworkfolder"));
		// The image is stored under the plain key IMAGE rather than a standard Action key, so only
		// code that reads that key will use it.
		putValue("IMAGE", ImageCache.getImage("action_folder.png"));
	}

	public final void actionPerformed(ActionEvent ev) {
		Platform.openUrl(Config.getWorkFolder());
	}
}
