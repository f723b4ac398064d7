package com.syrolia.rpm.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * This is a global progress bar, shown above the other layers of the user
 * interface.
 */
public final class ProgressBar extends JComponent {

    /**
     * A fraction from 0 to 1 of the bar's inner width.
     */
    private double progress = 0.0;

    /**
     * Progress indicator constructor.
     */
    public ProgressBar() {
        setOpaque(false);
    }
    
    /**
     * Draws this ProgressBar, which contains:
     * <ul>
     * <li>a transparent solid background color, which covers over the lower
     * layer (like the canvas);
     * <li>the progress bar, drawn as an outline and a filled rectangle that
     * displays the percentage of progress so far.
     * </ul>
     * 
     * @see JComponent#paintComponent(java.awt.Graphics)
     * @see #setProgress(double)
     */
    @Override
    public final void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // A 50% grey wash over the whole component dims the layers underneath.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                0.5f));
        g2.setColor(Color.GRAY);
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                0.7f));
        g2.setColor(Color.WHITE);
        Rectangle bounds = computeBarBounds();
        g2.draw(bounds);
        // The 2 pixel inset keeps the fill inside the outline.
        bounds.grow(-2, -2);
        bounds.width *= progress;
        // At least 1 pixel is drawn, so the bar is never empty. Example: inner width 76 at 0.5
        // gives 38.
        bounds.width = bounds.width == 0 ? 1 : bounds.width;
        g2.fill(bounds);
    }
    
    /**
     * It updates the progress indicator.
     * 
     * @param fraction progress percentage, a number between 0 and 1.
     */
    public final void setProgress(double fraction) {
        progress = fraction;
        // Only the bar area is repainted; the grey wash does not change.
        repaint(computeBarBounds());
    }

    private Rectangle computeBarBounds() {
        int w = getWidth();
        // Margins of one tenth of the width on each side and a 30 pixel bar centered vertically:
        // width 800 and height 600 give (80, 285, 640, 30).
        int l = w / 10;
        int h = getHeight();
        return new Rectangle(l, (h / 2) - 15, w - (l << 1), 30);
    }
    
    /**
     * It resets the progress indicator.
     */
    public final void reset() {
        progress = 0;
        setVisible(true);
    }
}
