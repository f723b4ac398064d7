/*
 * Common layout for note-style dialogs. A transparent JPanel at fixed bounds holds each subclass's
 * controls. paintComponent draws the background, then an optional white title string and an
 * optional icon on top. Subclasses fill getContentPanel and may replace the background, title,
 * icon and bounds.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.platform.Platform;

public class ContentPanel
extends BasePanel {

    private BufferedImage image;
    private String text;
    private JPanel contentPanel;
    
    public ContentPanel() {
        super();
        contentPanel = new JPanel();
        // Fixed bounds are needed because the parent has no layout manager; KeymapPanel enlarges
        // them.
        contentPanel.setBounds(100, 90, 330, 160);
        contentPanel.setOpaque(false);
        add(contentPanel);
        
        // This is the default background; a subclass that calls setBackgroundImage later replaces
        // both the image and the preferred size.
        setBackgroundImage("note_bg.png");
    }

    public final void setImage(String p_image) {
        image = ImageCache.getImage(p_image);
    }
    
    public final void setText(String p_text) {
        this.text = p_text;
    }

    public final JPanel getContentPanel() {
        return contentPanel;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        if (text != null) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(Platform.getTitleFont());
            g2.setColor(Color.WHITE);
            // The title baseline sits at x 98, y 70, just above the content panel's left edge at x
            // 100.
            g2.drawString(text, 98, 70);
        }
        
        if (image != null) {
            // The icon is painted last at 30,30, so it covers anything drawn beneath it there.
            g.drawImage(image, 30, 30, this);
        }
    
    }

}
