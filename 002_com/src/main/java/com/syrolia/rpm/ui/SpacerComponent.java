/*
 * Fills toolbar space with a disabled component whose preferred width is ten times pixels; for
 * example, 2 gives 20 pixels.
 */
package com.syrolia.rpm.ui;

import java.awt.Dimension;

import javax.swing.JComponent;

/** Fixed space in the toolbar. */
final class SpacerComponent extends JComponent {
	SpacerComponent(Toolbar toolbar, int pixels) {
		setPreferredSize(new Dimension(pixels * 10, 1));
		setEnabled(false);
	}
}
