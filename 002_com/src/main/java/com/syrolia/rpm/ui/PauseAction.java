package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;

/** Toggles pause and resume of video capture.
 */
public final class PauseAction extends AbstractAction {
	PauseAction(MainFrame window) {
		this.window = window;
		updateLabels();
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The flag flips before the recorder is told, so the labels and recording agree.
		paused = !paused;
		window.recordAction.setPaused(paused);
		updateLabels();
	}
	/**
	 * Resets the paused state when the action gets disabled.
	 * @param enabled {@code true} to enable this action, {@code false} to disable it.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		// Disabling while paused only resets the flag and labels, so the action reads Pause next
		// time it is enabled.
		super.setEnabled(enabled);
		if (!enabled && paused) {
			paused = false;
			updateLabels();
		}
	}
	private void updateLabels() {
		putValue(NAME, Messages.getString(paused ? "menu.tools.continue" : "menu.tools.pause")); //$NON-NLS-1$ //$NON-NLS-2$
		putValue("IMAGE", ImageCache.getImage(paused ? "action_record_continue.png" : "action_record_pause.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	private MainFrame window;
	private boolean paused = false;
}
