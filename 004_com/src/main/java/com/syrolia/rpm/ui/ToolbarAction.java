/*
 * Shows or hides the owner's toolbar with a slide animation and acts as that animation's timing
 * target. Hiding slides to (0, 15). Showing first makes the toolbar visible so the slide to (0,
 * 40) can be seen. end() then flips the flag, relays out and swaps the icon.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Images;
import com.syrolia.rpm.model.Settings;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jdesktop.animation.timing.TimingTarget;

final class ToolbarAction extends AbstractAction implements TimingTarget {
	/**
	 * The starting state comes from the stored setting, read once when the action is created.
	 */
	private boolean visible = Settings.isToolbarVisible();
    private ToolbarPanel owner;

	ToolbarAction(ToolbarPanel w) {
        this.owner = w;
		this.updateIcon();
	}

	public final void actionPerformed(ActionEvent ev) {
		if (this.visible) {
            // Visibility flips only in end(), which runs as the slide's completion callback.
            this.owner.slideToolbar(new Point(0, 15), this);
        } else {
            owner.toolbar.setVisible(true);
            owner.slideToolbar(new Point(0, 40), this);
        }
	}

	public final void begin() {}
	public final void end() {
		// When showing, setVisible(true) repeats what actionPerformed already did. When hiding,
		// this is where the toolbar disappears.
		this.visible = !this.visible;
		this.owner.toolbar.setVisible(this.visible);
        owner.relayout(null);

		updateIcon();
	}
	public final void timingEvent(float percentVisible) {}
	public final void repeat() {}

	private void updateIcon() {
		String iconName;

		if (this.visible)
			iconName = "hide_toolbar.png";
		else
			iconName = "show_toolbar.png";

		putValue("IMAGE", Images.get(iconName));
	}
}
