package com.syrolia.rpm.ui.style;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import com.syrolia.rpm.model.ImageCache;

/**
 * Shows the screen image of one display region, scaled to the region; the framed form has a
 * 16 pixel frame around it. Unless hidden, the trial overlay is drawn over the image, and mouse
 * input on the screen leaves a fading trail.
 */
public class FramedImageView extends JComponent {

    /** The trial overlay, drawn over the screen of a device that is not activated. */
    public static Image overlayImage = ImageCache.getImage("overlay.png");

    private static final Color FRAME_COLOR = new Color(0x20, 0x20, 0x20);

    /**
     * The region's bounds give the screen size; the view adds the frame around it.
     */
    private KeyRegion region;
    private int border;
    private boolean overlayHidden;
    private BufferedImage image;
    private Trail trail;

    /**
     * @param overlayHidden true for an activated device (the style manager passes the activation
     *                      flag it was given with the layout)
     */
    public FramedImageView(KeyRegion region, boolean framed, boolean overlayHidden) {
        this.region = region;
        // All geometry subtracts 2 * border. For example, a 320x240 region framed gives a 352x272
        // view.
        this.border = framed ? 16 : 0;
        this.overlayHidden = overlayHidden;
        this.trail = new Trail(this);
        setSize(region.bounds.width + 2 * border, region.bounds.height + 2 * border);
        // The size is fixed here from the region, so layouts place the view at exactly this size.
        setPreferredSize(getSize());
    }

    public final void setImage(BufferedImage image) {
        this.image = image;
        repaint();
    }

    public final BufferedImage getImage() {
        return image;
    }

    public final boolean isOverlayHidden() {
        return overlayHidden;
    }

    /**
     * The screen area in the parent's coordinates.
     */
    public final Rectangle getScreenBounds() {
        // The screen area is offset from the view by the frame, in the parent's coordinates.
        return new Rectangle(getX() + border, getY() + border, getWidth() - 2 * border, getHeight() - 2 * border);
    }

    public final Dimension getContentSize() {
        return region.bounds.getSize();
    }

    /**
     * Whether a point relative to the screen area (as this view's mouse listeners get it) is on
     * the screen.
     */
    public final boolean containsPoint(Point point) {
        // The upper bounds are exclusive. With a 352-pixel width and a 16-pixel border, x runs
        // from 0 to 319.
        return point.x >= 0 && point.y >= 0
                && point.x < getWidth() - 2 * border && point.y < getHeight() - 2 * border;
    }

    /**
     * The device reports the release: the pointer trail fades out.
     */
    public final void releaseKey(int display, int x, int y) {
        trail.setActive(false);
        repaint();
    }

    /**
     * Mouse events reach the listeners relative to the screen area, the device's coordinates.
     */
    @Override
    protected void processMouseEvent(MouseEvent event) {
        // The point is translated before containsPoint and before the listeners see it. A press on
        // the frame therefore falls outside the screen and starts no trail.
        event.translatePoint(-border, -border);
        if (event.getID() == MouseEvent.MOUSE_PRESSED && containsPoint(event.getPoint())) {
            trail.setActive(true);
            trail.addPoint(event.getX(), event.getY());
        } else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
            // A release ends the trail wherever it happens, even off the screen.
            trail.setActive(false);
        }
        super.processMouseEvent(event);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent event) {
        event.translatePoint(-border, -border);
        // A drag adds points only while a press on the screen started the trail, and only inside
        // the screen.
        if (event.getID() == MouseEvent.MOUSE_DRAGGED && trail.isActive() && containsPoint(event.getPoint())) {
            trail.addPoint(event.getX(), event.getY());
        }
        super.processMouseMotionEvent(event);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // The view draws on a copy, so dispose and color changes do not reach the caller's
        // graphics.
        Graphics2D g2d = (Graphics2D) graphics.create();
        int w = getWidth() - 2 * border;
        int h = getHeight() - 2 * border;
        g2d.setColor(FRAME_COLOR);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(Color.BLACK);
        // The screen area is cleared to black, so it shows black until an image is set.
        g2d.fillRect(border, border, w, h);
        if (image != null) {
            // The image is scaled to the screen area whatever its own size.
            g2d.drawImage(image, border, border, w, h, null);
        }
        // The overlay is static and shared by every view. It is drawn over the image, and the
        // trail is drawn last, on top.
        if (!overlayHidden && overlayImage != null) {
            g2d.drawImage(overlayImage, border, border, w, h, null);
        }
        trail.paint(border, border, g2d);
        g2d.dispose();
    }
}
