/*
 * Paints a button entirely from a BufferedImage, with a brightened copy on rollover, a one-pixel
 * shift while pressed, and a faint grayscale copy when disabled. The image ops are built once and
 * reused on each paint.
 */
package com.syrolia.rpm.ui;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.RescaleOp;

import javax.swing.AbstractAction;
import javax.swing.JButton;

public class ImageButton extends JButton {
	public ImageButton(AbstractAction action, BufferedImage image) {
		super(action);
	    ColorSpace grayscaleColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
	    grayscaleOp = new ColorConvertOp(grayscaleColorSpace, null);
	    float scale = 1.25f;
	    // RGB channels are multiplied by 1.25 and alpha by 1.0 with zero offsets, so rollover
	    // brightens the image without changing its transparency.
	    rolloverOp = new RescaleOp(new float[] {scale, scale, scale, 1.0f}, new float[4], null);

		setBorder(null);
		setFocusable(false);
		setRolloverEnabled(true);
		setContentAreaFilled(false);		
		setImage(image);
	}
	
	protected final void setImage(BufferedImage image) {
		this.image = image;
		// One spare pixel in each direction leaves room for the pressed offset. For example, a
		// 32x32 image gives a 33x33 preferred size.
		setPreferredSize(new Dimension(this.image.getWidth() + 1, this.image.getHeight() + 1));
	}
	
    @Override
    public void paintComponent(Graphics g) {
        int dx = 0, dy = 0;

        // The image shifts by one pixel only while the mouse is held down and the pointer is still
        // over the button.
        if (model.isArmed() && model.isPressed()) {
            dx++; dy++;
        }
		Graphics2D g2d = (Graphics2D) g;
		if (model.isEnabled()) {
			if (model.isRollover()) {
				g2d.drawImage(image, rolloverOp, dx, dy);
			} else {
				g2d.drawImage(image, dx, dy, null);
			}
		} else {
		    // Disabled buttons are drawn in grayscale at 20% opacity.
		    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
			g2d.drawImage(image, grayscaleOp, dx, dy);
		}
	}

    private BufferedImage image;
	private ColorConvertOp grayscaleOp;
	private RescaleOp rolloverOp;
}
