/*
 * Layered pane that centers its children and paints a cached background image stretched to fill
 * its current size.
 */
package com.syrolia.rpm.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLayeredPane;

import com.syrolia.rpm.model.ImageCache;

public final class BackgroundPane extends JLayeredPane {

	private Image backgroundImage;

	public BackgroundPane() {
		// The image is fetched once here and reused by every repaint.
		backgroundImage = ImageCache.getImage("bg.png");
		setLayout(new CenterLayout());
	}

	@Override
	public final void paintComponent(Graphics g) {
		g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
	}
}
