package com.syrolia.rpm.ui;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;

import com.syrolia.log.Log;

/**
 * This is the splash-screen, the first window shown to the users.
 */
public final class SplashScreen extends Window {

    private Image image;
    private static SplashScreen instance;
    private String message;
    private int progress;
    
    private static final Font font = new Font("SansSerif", Font.PLAIN, 9);
    
    /**
     * Splash-screen constructor.
     */
    private SplashScreen(Frame frame, String path) {
        // The owner Frame is created only for this window and is never shown.
        super(frame);
        URL imgURL = getClass().getResource(path);
        // Without the image the window keeps size zero, but it is still made visible.
        if (imgURL != null) {
            ImageIcon icon = new ImageIcon(imgURL);
            image = icon.getImage();
            setSize(icon.getIconWidth(), icon.getIconHeight());
        } else {
            Log.severe("Failed to load splash screen image: " + path);
        }
        setLocationRelativeTo(null);
        toFront();
        setVisible(true);
    }

    /**
     * Overrides the update method so that the window is painted without
     * clearing the background first.
     */
    @Override
    public final void update(Graphics g) {
        // The background is not cleared before painting, which avoids flicker between status
        // updates.
        g.setColor(getForeground());
        paint(g);
    }
    
    /**
     * Window paint method, which displays the loading progress (if present).
     */
    @Override
    public final void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
        // Text appears only once progress is above 0, so message cannot be null here after
        // updateStatus has set it.
        if (progress > 0) {
            g.setFont(font);
            // The text positions are fixed pixel offsets that match the splash image layout.
            g.drawString(progress + " %", 45, 248);
            g.drawString(message, 72, 248);
        }
    }
    
    /**
     * It shows the splash-screen, using the specified <CODE>path</CODE>
     * parameter as loading image.
     * 
     * @param imagePath full path to the image resource
     */
    public static void show(String imagePath) {
        // Replaces any earlier instance without disposing it.
        instance = new SplashScreen(new Frame(), imagePath);
    }
    
    /**
     * It hides the splash window.
     */
    public static void dismiss() {
        // May be called without show; the reference is kept after disposal.
        if (instance != null) {
            instance.dispose();
        }
    }
    
    /**
     * It updates the splash window with a loading progress message and state.
     * 
     * @param msg descriptive progress message
     * @param p progress state, a number between [0, 100]
     */
    public static void updateStatus(String msg, int p) {
        // Does nothing when no splash screen is shown, so MainFrame can be built without one.
        if (instance != null) {
            instance.message = msg;
            instance.progress = p;
            instance.repaint();
        }
    }
}
