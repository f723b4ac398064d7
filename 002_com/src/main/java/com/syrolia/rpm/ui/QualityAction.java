package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * View › Quality item: moves the toolbar slider to its level, which applies the preset.
 */
final class QualityAction extends AbstractAction {

	private MainFrame window;
	private int level;

	QualityAction(MainFrame window, String label, int level) {
		super(label);
		this.window = window;
		this.level = level;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		window.mainPanel.getToolbar().getSlider().setLevel(level);
	}
}
