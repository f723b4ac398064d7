/*
 * Slides the toolbar in or out through MainPanel and acts as the animation's timing target. Only
 * end does work: it flips shown, applies the visibility, clears the toolbar callback and updates
 * the icon. The initial shown value comes from the saved configuration.
 */
package com.syrolia.rpm.ui;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jdesktop.animation.timing.TimingTarget;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.ImageCache;

final class ToolbarToggleAction extends AbstractAction implements TimingTarget {
	private MainPanel owner;
	private boolean shown;
	
	ToolbarToggleAction(MainPanel owner) {
		this.shown = Config.isToolbarVisible();
		this.owner = owner;
		updateIcon();
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (shown) {
			// shown is still the old value while the animation runs and flips only in end.
			MainPanel.slideToolbar(owner, new Point(0, 15), this);
		} else {
			// The toolbar is made visible before it slides, so it can be seen during the
			// animation.
			owner.toolbar.setVisible(true);
			MainPanel.slideToolbar(owner, new Point(0, 40), this);
		}
	}
	@Override
	public final void begin() {
	}
	@Override
	public final void end() {
		// Animation has ended.
		shown = !shown;
		owner.toolbar.setVisible(shown);
		// The toolbar callback is cleared once this slide is finished.
		MainPanel.setToolbarCallback(owner, null);
		// Update icon to appropriate shape.
		updateIcon();
	}
	@Override
	public final void timingEvent(float ratio) {
	}
	@Override
	public final void repeat() {
	}

	private void updateIcon() {
		putValue("IMAGE", ImageCache.getImage(shown ? "hide_toolbar.png" : "show_toolbar.png"));
	}
}
