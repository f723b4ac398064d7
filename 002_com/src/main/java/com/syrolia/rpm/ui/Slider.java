package com.syrolia.rpm.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Quality control of the toolbar: six levels, 0 to 5, picked with the mouse. A change of level
 * fires the property "value".
 */
final class Slider extends JComponent {

	/**
	 * Levels run 0 to 5; the click mapping and the painting both divide by this count.
	 */
	private static final int LEVELS = 6;

	/**
	 * At -1 no bar is lit until a level is set.
	 */
	private int level = -1;

	Slider() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (isEnabled()) {
					// For example, width 120 and x 59 give 59 * 6 / 120 = 2. The width is at least
					// 1 so a zero width cannot divide by zero, and the clamp keeps edge presses in
					// 0 to 5.
					setLevel(Math.min(LEVELS - 1, Math.max(0, e.getX() * LEVELS / Math.max(1, getWidth()))));
				}
			}
		});
	}

	final int getLevel() {
		return level;
	}

	final void setLevel(int level) {
		int old = this.level;
		this.level = level;
		repaint();
		firePropertyChange("value", old, level);
	}

	@Override
	protected final void paintComponent(Graphics g) {
		int w = getWidth() / LEVELS;
		for (int i = 0; i < LEVELS; i++) {
			int h = (i + 1) * getHeight() / LEVELS;
			Color c = i <= level ? new Color(0xFF, 0x80, 0x00) : new Color(90, 90, 90);
			g.setColor(isEnabled() ? c : c.darker().darker());
			g.fillRect(i * w + 1, getHeight() - h, w - 2, h);
		}
	}
}
