package com.syrolia.rpm.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.SplineInterpolator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * Status line with alert text. An alert is shown bold and, when fading, returns to the base text
 * when the fade ends.
 */
public class StatusPane extends JPanel implements TimingTarget {
	public StatusPane() {
		label = new JLabel();
		label.setFont(smallFont);
		label.setForeground(normalColor);
		label.setHorizontalTextPosition(SwingConstants.LEFT);
		label.setVerticalTextPosition(SwingConstants.CENTER);
		label.setOpaque(false);
		currentColor = normalColor;
		setLayout(new BorderLayout());
		setOpaque(false);
		add(label, BorderLayout.CENTER);
	}

	/**
	 * Sets the base status text, shown while no alert fade is running.
	 * @param message Message to display.
	 */
	public final void setBaseText(String message) {
		baseText = message;
		// While a fade runs, the text is only stored; end() shows it.
		if (fader == null) {
			label.setText(message);
		}
	}

	/**
	 * Public so the PropertySetter can drive the "color" property.
	 */
	public void setColor(Color color) {
		currentColor = color;
		label.setForeground(currentColor);
		repaint();
	}

	public Color getColor() {
		return currentColor;
	}

	public final void setAlertText(String message, boolean fade) {
		this.statusText = message;
		// Stopping an Animator calls end() on its targets, which resets the text and clears fader
		// before the new alert.
		if (this.fader != null) {
			this.fader.stop();
		}
		// The fade starts from getColor(), so this must be set before the animator starts.
		currentColor = alertColor;
		if (fade) {
			// 10000 ms, a ten-second fade.
			this.fader = new Animator(10000);
			// With a single value, the setter animates from getColor() to that colour.
			fader.addTarget(new PropertySetter(this, "color", new Color[] {fadeStartColor})); //$NON-NLS-1$
			fader.addTarget(this);
			// Eases in and out.
			fader.setInterpolator(new SplineInterpolator(1, 0, 0, 1));
			fader.start();
		} else {
			// No fade means no animation. Timing pulses are not required.
			label.setForeground(alertColor);
			// begin() is called directly and fader stays null, so no end() follows.
			begin();
		}
	}

	/* Fader Interface methods */
	/** Shows the alert text in bold. */
	@Override
	public final void begin() {
		label.setText(statusText);
		label.setFont(boldFont);
	}
	/** Returns to the base text and normal look. */
	@Override
	public final void end() {
		label.setText(baseText);
		setColor(normalColor);
		label.setFont(smallFont);
		// A null fader marks that no fade is running, which lets setBaseText update the label.
		fader = null;
	}
	@Override
	public final void timingEvent(float ratio) {
	}
	@Override
	public final void repeat() {
	}
	
	/** Status message label. */
	private JLabel label;
	/** Alert message text. */
	private String statusText;
	/** Status message base text. */
	private String baseText;
	/** Current shown colour. */
	private Color currentColor;
	/** Fader. */
	private Animator fader;
	
	/** Status bar fonts. */
	private static final Font smallFont = new Font("SansSerif", Font.PLAIN, 10); //$NON-NLS-1$
	private static final Font boldFont = new Font("SansSerif", Font.BOLD, 11); //$NON-NLS-1$
	/** Status bar normal text colour. */
	private static final Color normalColor = new Color(100, 100, 100);
	/** Status bar alert fade target text colour. */
	private static final Color fadeStartColor = new Color(0xCE, 0xCE, 0xCE);
	/** Status bar alert text colour. */
	private static final Color alertColor = new Color(0xFF, 0x40, 0x00);
}
