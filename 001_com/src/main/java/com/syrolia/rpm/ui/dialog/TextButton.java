/*
 * Dialog button that draws its action's name in white bold text, centred over the shared button
 * image, and offsets it while the button is pressed.
 */
package com.syrolia.rpm.ui.dialog;

import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.ui.ImageButton;
import com.syrolia.rpm.platform.Platform;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;

/**
 * Dialog button, with text in white.
 */
public final class TextButton extends ImageButton {
    
    public TextButton(AbstractAction action) {
	super(action, ImageCache.getImage("dialogbutton.png"));
    }

    @Override
    public final void paintComponent(Graphics g) {
	super.paintComponent(g);

	// AbstractAction(String) stores the label under the "Name" key, so each dialog action supplies
	// its caption here.
	String s = (String) getAction().getValue("Name");
	Graphics2D g2d = (Graphics2D) g;
	g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
		RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	g2d.setFont(Platform.getBoldFont());
	g2d.setColor(Color.WHITE);
	Rectangle2D rect = Platform.getBoldFont().getStringBounds(s,
		g2d.getFontRenderContext());
	// center the text on the 97 pixel wide button image
	int x = (97 - rect.getBounds().getSize().width) / 2;
	int y = 19;
	// While the button is held down, the text moves one pixel right and down so that it appears
	// pressed.
	if (getModel().isArmed() && getModel().isPressed()) {
	    x++;
	    y++;
	}
	g2d.drawString(s, x, y);
    }
}
