/*
 * Saves the default panel's current picture as a PNG in the work folder, drawing the overlay on
 * top unless it is hidden. The constructor sets the label, the ctrl S accelerator and the toolbar
 * image. actionPerformed names the file after the connected client, announces the path, renders
 * the scaled images into an off-screen bitmap and writes it.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.FileNames;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ui.style.FramedImageView;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Response to the tools -> still menu item.
 */
final class ScreenshotAction extends AbstractAction {

    /**
     * Main Frame reference.
     */
    private MainFrame frame;

    /**
     * Constructor.
     * @param frame main window
     */
    ScreenshotAction(final MainFrame frame) {
        super();
        this.frame = frame;
        putValue(NAME, Messages.getString("menu.tools.still"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
        // ToolbarButton reads the IMAGE value for its icon, and PropertyListener reads it again
        // whenever the value changes.
        putValue("IMAGE", ImageCache.getImage("action_screenshot.png"));
    }

    /**
     * Called when the user clicks the still menu item
     * or presses the shortcut.
     * @param event triggered event
     */
    public final void actionPerformed(final ActionEvent event) {
        File dir = new File(Config.getWorkFolder());

        final File file = FileNames.uniqueFile(
            dir, frame.model.getClientEntries().getName() + ".png");

        // The path is shown before the capture is attempted, so it appears in the status bar even
        // when writing fails.
        frame.mainPanel.getStatusBar().setStatusAlert(
            MessageFormat.format(Messages.getString("capture.still.status"),
                file.toString()), true);

        try {
            final int panelWidth =
                frame.styleManager.getDefaultPanel().getContentSize().width;

            final int panelHeight =
                frame.styleManager.getDefaultPanel().getContentSize().height;

            // The bitmap takes the panel content size, and both images are scaled to fill it. For
            // example, a 240 by 320 panel gives a 240 by 320 PNG whatever the source image size.
            final BufferedImage bufferedImage =
                new BufferedImage(
                    panelWidth, panelHeight, BufferedImage.TYPE_3BYTE_BGR);

            final Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            g2d.drawImage(
                frame.styleManager.getDefaultImage(),
                0, 0, panelWidth, panelHeight, null);

            /*
             * Draw the overlay unless it is hidden.
             */
            if (frame.styleManager.getDefaultPanel().isOverlayHidden() == false) {
                g2d.drawImage(FramedImageView.overlayImage,
                    0, 0, panelWidth, panelHeight, null);
            }

            ImageIO.write(bufferedImage, "png", file);
            g2d.dispose();
        } catch (Exception e) {
            // Any exception from sizing, drawing or writing ends up here and is reported with the
            // target file name.
            frame.showMessage(Messages.getString("error.capture.title"),
                MessageFormat.format(Messages.getString("error.capture.msg"), file));
        }
    }

}
