package com.syrolia.rpm.ui.style;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.text.MessageFormat;

import javax.swing.JButton;

import com.syrolia.rpm.model.Messages;

/**
 * Multi-state button implementation.
 */
final class KeyButton extends JButton {

	private KeyGraphic key;
	private int offsetX;
	private int offsetY;
	private BufferedImage image;
	private RescaleOp rescale;

	/**
	 * Constructor.
	 *
	 * @param key	The KeyGraphic the button is based on
	 */
	KeyButton(KeyGraphic key) {
		this.key = key;
		this.setToolTipText(MessageFormat.format(Messages.getString("style.key.tooltip"), key.element.name, key.element.label));
		this.setBorder(null);
		this.setFocusable(false);
		this.setRolloverEnabled(true);
		this.setContentAreaFilled(false);

		// Brightens RGB by 25% and keeps alpha, for the rollover highlight.
		float[] scales = new float[] {1.25f, 1.25f, 1.25f, 1 };
		float[] offsets = new float[4];
		this.rescale = new RescaleOp(scales, offsets, null);

		// The label image: the rollover image if there is one, else the element image
		this.image = this.key.rolloverImage != null ? this.key.rolloverImage : this.key.element.image;

		// Center the label image within the key bounds, shifted by half the element location
		this.offsetX = (key.bounds.width - image.getWidth(null) + key.element.location.x) / 2;
		this.offsetY = (key.bounds.height - image.getHeight(null) + key.element.location.y) / 2;
	}

	/**
	 * Gets the KeyGraphic the button is based on.
	 *
	 * @return		The KeyGraphic the button is based on
	 */
	final KeyGraphic getKey() {
		return this.key;
	}

	/**
	 * Check if the specified user input coordinates are within the opaque portion of the normal key image.
	 *
	 * @param x		The x-coordinate of the mouse or touch event
	 * @param y		The y-coordinate of the mouse or touch event
	 *
	 * @return		true if the coordinates are within the opaque portion of the normal key image;
	 *				false otherwise
	 */
	@Override
	public final boolean contains(int x, int y) {
		// Hit-testing uses normalImage, not the button size, so only pixels with alpha of at least
		// 128 count as inside.
		if (x >= 0 && x < key.normalImage.getWidth() && y >= 0 && y < key.normalImage.getHeight()) {
			// Here we do a more precise touch check - the click must be on the opaque areas of the button
			return (this.key.normalImage.getRGB(x, y) >>> 24) >= 128;
		} else {
			return false;
		}
	}

	/**
	 * Renders the button in the appropriate state.
	 *
	 * @param graphics		The rendering context
	 */
	@Override
	public final void paintComponent(Graphics graphics) {
		// Shows the pressed image only while the mouse is still over the pressed button.
		boolean pressed = model.isArmed() && model.isPressed();
		Graphics2D g2d = (Graphics2D)graphics;
		if (model.isRollover()) {
			g2d.drawImage(pressed ? key.pressedImage : key.normalImage, this.rescale, 0, 0);
			g2d.drawImage(this.image, this.rescale, offsetX, offsetY);
		} else {
			g2d.drawImage(pressed ? key.pressedImage : key.normalImage, 0, 0, null);
			g2d.drawImage(this.image, offsetX, offsetY, null);
		}
	}
}
