package com.syrolia.rpm.ui.style;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Describes an interactive element.
 */
final class KeyGraphic {

	/**
	 * The key images for the three states
	 */
	public BufferedImage normalImage;
	public BufferedImage pressedImage;
	public BufferedImage rolloverImage;

	/**
	 * Key bounds
	 */
	public Rectangle bounds;

	/**
	 * The key
	 */
	public StyleElement element;

	/**
	 * Constructs a KeyGraphic, private use only.
	 *
	 * @param element			The key element
	 * @param location			The key location
	 * @param normalImage		The normal state image
	 * @param pressedImage		The pressed state image
	 * @param rolloverImage		The rollover state image
	 */
	KeyGraphic(StyleElement element, Point location, BufferedImage normalImage,
		BufferedImage pressedImage, BufferedImage rolloverImage) {
		this.element = element;
		this.normalImage = normalImage;
		this.pressedImage = pressedImage;
		this.rolloverImage = rolloverImage;
		this.bounds = new Rectangle(location.x, location.y, normalImage.getWidth(null), normalImage.getHeight(null));
	}
}
