/*
 * Toggles the main window between compact and normal view and persists both the window bounds and
 * the chosen mode.
 */
package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.Messages;

final class CompactViewAction extends AbstractAction {
	private MainFrame window;

	CompactViewAction(MainFrame window) {
		super(Messages.getString("menu.view.compact"));
		this.window = window;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Bounds are saved under the mode being left, before the switch, so each mode keeps its
		// own remembered window bounds.
		Config.saveWindowBounds(window.compactMode, window.getBounds());
		
		if(window.compactMode) {
			window.exitCompactMode();
		} else {
			window.enterCompactMode();
		}
		// Reads compactMode after the switch, so the stored value is the new mode.
		Config.setCompact(window.compactMode);
	}
}
