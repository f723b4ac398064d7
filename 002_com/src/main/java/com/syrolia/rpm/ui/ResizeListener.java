package com.syrolia.rpm.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeListener extends ComponentAdapter {

	private MainFrame owner;

	/**
	 * Constructs a new listener attached to the owning instance.
	 * @param owner associated {@link MainFrame}
	 */
	ResizeListener(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void componentResized(ComponentEvent ev) {
		// The three layers are resized to match the layered pane, then the frame is revalidated to
		// lay them out again.
		owner.canvasLayer.setSize(owner.layers.getSize());
		owner.overlay.setSize(owner.layers.getSize());
		owner.popupLayer.setSize(owner.layers.getSize());
		owner.validate();
	}
}
