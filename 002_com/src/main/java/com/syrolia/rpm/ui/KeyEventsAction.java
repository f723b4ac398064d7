package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;

import com.syrolia.rpm.model.Messages;

/** 
 * Action to toggle forwarding of keyboard events to the device.
 */
public final class KeyEventsAction extends AbstractAction {
	private MainFrame window;
	boolean forwardToDevice;

	KeyEventsAction(MainFrame window) {
		this.window = window;
		forceDeviceMode();
	}

	/**
	 * Switches key event forwarding between the device and the PC.
	 * @param e Event, in this case ignored.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The flag holds the mode this click switches to, not the current one. It flips
		// afterwards, and the label names the next mode.
		window.model.setInputEnabled(forwardToDevice);
		if (forwardToDevice) {
			try {
				window.model.startEvents(window.model.getServer().getUniqueId());
			} catch(IOException ex) {
				window.showMessage(Messages.getString("error.keyevents.title"), ex.getMessage()); //$NON-NLS-1$
			}
		} else {
			window.model.stopEvents();
		}
		forwardToDevice = !forwardToDevice;
		updateName();
	}

	private void updateName() {
		putValue(Action.NAME, Messages.getString(forwardToDevice ? "menu.tools.keyevents.device" : "menu.tools.keyevents.pc")); //$NON-NLS-1$
	}

	/**
	 * Only resets the flag and label, so the next click forwards to the device. No events are
	 * started or stopped.
	 */
	public final void forceDeviceMode() {
		forwardToDevice = true;
		updateName();
	}
}
