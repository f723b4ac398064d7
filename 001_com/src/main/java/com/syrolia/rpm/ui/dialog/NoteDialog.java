/*
 * Base for note-style dialogs: a fixed note background, an optional icon, an optional white title,
 * and a content panel at absolute bounds. Subclasses fill getPanel() and call setImage and
 * setText. paintComponent draws the title and icon over the background that BaseDialog paints. A
 * null text or image simply skips that part.
 */
package com.syrolia.rpm.ui.dialog;

import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.platform.Platform;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Dialog with a note background, an icon, a title text and a panel for
 * its content.
 */
public class NoteDialog extends BaseDialog {
    private BufferedImage image;
    private String text;
    /**
     * Subclasses place their own content in this panel; its bounds are fixed, so the content must
     * fit in 330 by 160 pixels.
     */
    private JPanel panel = new JPanel(); // place components in here
    
    public NoteDialog() {
	// inset panel
	panel.setBounds(100, 90, 330, 160);
	panel.setOpaque(false);
	add(panel);

	setBackgroundImage("note_bg.png"); // note background
    }
    
    public final void setImage(String resource) {
	this.image = ImageCache.getImage(resource);
    }

    public final void setText(String text) {
	this.text = text;
    }

    public final JPanel getPanel() {
	return panel;
    }
    
    @Override
    public void paintComponent(Graphics g) {
	// The superclass draws the background first, so the title and icon paint on top of it.
	super.paintComponent(g);
	if (text != null) {
	    Graphics2D g2d = (Graphics2D) g;
	    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
		    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    g2d.setFont(Platform.getTitleFont());
	    g2d.setColor(Color.WHITE);
	    g2d.drawString(text, 98, 70);
	}
	if (image != null)
	    g.drawImage(image, 30, 30, this);
    }
}
