/*
 * Toggles the main window between compact and normal view. The current bounds are saved under the
 * mode being left, and the mode is stored after switching.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.Settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CompactViewAction extends AbstractAction {
    private MainWindow window;
	
	CompactViewAction(MainWindow window) {
		super(Messages.get("menu.view.compact"));
		this.window = window;
	}

	public final void actionPerformed(ActionEvent ev) {
		Settings.saveBounds(this.window.compact, this.window.getBounds());
		if (this.window.compact) {
			this.window.leaveCompactView();
        } else
            window.enterCompactView();

		Settings.setCompactView(window.compact);
	}	
}
