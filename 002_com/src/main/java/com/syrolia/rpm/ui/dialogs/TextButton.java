/*
 * Dialog button drawn from the shared dialog button image. The action's name is painted over it in
 * white bold text, centred horizontally, and shifted by one pixel while the button is pressed.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.Action;

import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.ui.ImageButton;

public final class TextButton
extends ImageButton {

    public TextButton(AbstractAction action) {
        super(action, ImageCache.getImage("dialogbutton.png"));
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        String name = (String) getAction().getValue(Action.NAME);
        Graphics2D g2 = (Graphics2D) g;
        
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(Platform.getBoldFont());
        g2.setColor(Color.WHITE);
        
        Rectangle2D rect = Platform.getBoldFont().getStringBounds(
                name, 
                g2.getFontRenderContext());
        
        // Centres the text within 97 px; for example, a 37-px-wide label starts at x = 30.
        int x = (97 - rect.getBounds().getSize().width) / 2;
        int y = 19;

        // While the button is held down over itself, the text moves one pixel down and right, for
        // example from (30,19) to (31,20).
        if (model.isArmed() && model.isPressed()) {
            x++;
            y++;
        }

        g2.drawString(name, x, y);
    }

}
