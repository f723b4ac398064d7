package com.syrolia.rpm.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Spinner shown over the device screen while a setting takes effect: a ring of dots that turns
 * until stopped.
 */
final class InfiniteProgress extends JComponent implements ActionListener {

	private static final int DOTS = 12;

	/** Radius of one dot. */
	private final float dotRadius;
	private final Timer timer;
	private int step;

	/**
	 * @param speed Turns made per second.
	 */
	InfiniteProgress(int speed, float dotRadius) {
		this.dotRadius = dotRadius;
		this.timer = new Timer(1000 / (speed * DOTS), this);
		setVisible(false);
	}

	final void start() {
		setVisible(true);
		timer.start();
	}

	final void stop() {
		timer.stop();
		setVisible(false);
	}

	public final void actionPerformed(ActionEvent e) {
		step = (step + 1) % DOTS;
		repaint();
	}

	@Override
	protected final void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(0, 0, 0, 96));
		g2.fillRect(0, 0, getWidth(), getHeight());
		double ring = Math.min(getWidth(), getHeight()) / 6.0;
		for (int i = 0; i < DOTS; i++) {
			double angle = 2 * Math.PI * i / DOTS;
			int alpha = 255 * ((i - step + DOTS) % DOTS + 1) / DOTS;
			g2.setColor(new Color(255, 255, 255, alpha));
			double x = getWidth() / 2.0 + ring * Math.cos(angle) - dotRadius;
			double y = getHeight() / 2.0 + ring * Math.sin(angle) - dotRadius;
			g2.fill(new java.awt.geom.Ellipse2D.Double(x, y, 2 * dotRadius, 2 * dotRadius));
		}
		g2.dispose();
	}
}
