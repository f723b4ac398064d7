package com.syrolia.rpm.ui.dialog;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import com.syrolia.rpm.model.ImageCache;

/**
 * Base class for dialogs to be used in the overlay mode of the window.
 */
public class BaseDialog extends JComponent {
    private BufferedImage background;

    public BaseDialog() {
	setOpaque(false);
    }

    /**
     * Called before the dialog is displayed.
     */
    public void reset() {
	// Clears the result so setting the same value again on the next showing still fires a property
	// change.
	putClientProperty("result", null);
    }

    /**
     * Sets a background image.
     *
     * @param resource the name of the image
     */
    public final void setBackgroundImage(String resource) {
	background = ImageCache.getImage(resource);
	// The preferred size follows the image, so callers must use an image that loads; the dialog is
	// sized to it.
	setPreferredSize(new Dimension(background.getWidth(), background.getHeight()));
    }

    @Override
    public void paintComponent(Graphics g) {
	g.drawImage(background, 0, 0, this);
    }

    /**
     * Marks this dialog as accepted.
     */
    protected final void accept() {
	putClientProperty("result", true);
    }

    /**
     * Marks this dialog as not accepted.
     */
    protected final void reject() {
	putClientProperty("result", false);
    }
}
