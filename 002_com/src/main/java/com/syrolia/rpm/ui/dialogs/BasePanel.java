/*
 * Transparent base for dialog panels. It paints a cached background image that also sets its
 * preferred size. It reports its outcome through a "result" client property: accept and reject set
 * it, onShow clears it, and DialogHost listens for the change.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import com.syrolia.rpm.model.ImageCache;

public class BasePanel 
extends JComponent {

    private BufferedImage background;
    
    public BasePanel() {
        super();
        
        setOpaque(false);
    }
    
    public void onShow() {
        // Resetting to null matters because a property change fires only when the value changes;
        // without the reset, accepting twice on later showings would notify nothing.
        putClientProperty("result", null);
    }
    
    public final void setBackgroundImage(String path) {
        background = ImageCache.getImage(path);
        setPreferredSize(
                new Dimension(
                        background.getWidth(), background.getHeight()));
    }
    
    @Override
    public void paintComponent(Graphics g) {
        g.drawImage(background, 0, 0, this);
    }

    protected final void accept() {
        putClientProperty("result", Boolean.TRUE);
    }
    
    protected final void reject() {
        putClientProperty("result", Boolean.FALSE);
    }

}
