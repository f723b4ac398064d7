package com.syrolia.rpm.ui.style;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Style element (a named key).
 */
public final class StyleElement implements Comparable {

	/**
	 * Element name
	 */
	public String name;

	/**
	 * Element label
	 */
	public String label;

	/**
	 * Assigned keyboard key
	 */
	public int keyCode;

	/**
	 * Device key code
	 */
	public int deviceCode;

	/**
	 * Element image
	 */
	public BufferedImage image;

	/**
	 * The image file name or id
	 */
	public String imageName;

	/**
	 * Location of the element on the remote image
	 */
	public Point location;

	/**
	 * Constructs a StyleElement, private use only.
	 *
	 * @param name			The element name
	 * @param label			The element label
	 * @param keyCode		The element PC key
	 * @param deviceCode	The device key code
	 * @param image			The element image
	 * @param imageName		The image name
	 * @param location		The element location
	 */
	StyleElement(String name, String label, String type, int keyCode,
			int deviceCode, BufferedImage image, String imageName, Point location) {
		this.name = name;
		this.label = label;
		this.keyCode = keyCode;
		this.deviceCode = deviceCode;
		this.image = image;
		this.imageName = imageName;
		this.location = location;
	}

	/**
	 * Compare two elements by name.
	 *
	 * @param object	The element to compare to
	 *
	 * @return			The comparison result
	 */
	public final int compareTo(Object object) {
		return this.name.compareTo(((StyleElement)object).name);
	}
}
