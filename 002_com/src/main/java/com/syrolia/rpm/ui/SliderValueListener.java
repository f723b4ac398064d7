package com.syrolia.rpm.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.syrolia.rpm.model.Messages;

/**
 * Follows the quality slider: selects the matching View › Quality item and, while a device
 * screen is shown, applies the quality preset of the level.
 */
final class SliderValueListener implements PropertyChangeListener {

	private MainFrame window;

	SliderValueListener(MainFrame window) {
		this.window = window;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		int level = ((Integer) evt.getNewValue()).intValue();
		// The level is the item index, so the quality menu must list its items in slider order.
		window.findMenu(Messages.getString("menu.view.quality")).getItem(level).setSelected(true);
		// The preset is applied only while a device screen is shown.
		if (window.model.getScreenAccess() != null) {
			window.applyQualityPreset(level);
		}
	}
}
