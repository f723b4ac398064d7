package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.Product;
import com.syrolia.rsf.core.ArrayInput;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.imageio.ImageIO;
import javax.swing.JButton;

/**
 * Status button image widget.
 */
public final class StatusButton extends JButton {

    /**
     * The last read device icon.
     */
    private BufferedImage icon;

    /**
     * Web address of the connected product, opened when the button is clicked.
     */
    String productUrl;

    /**
     * Rescale operation, used to highlight on rollover.
     */
    private RescaleOp rescale;

    /**
     * Constructor.
     */
    public StatusButton() {
        setAction(new CommandAction(this));
        // showDisconnected runs before the remaining setup, so icon is never null when painting
        // starts.
        showDisconnected();

        setContentAreaFilled(false);
        setBorder(null);
        setFocusable(false);
        setRolloverEnabled(true);

        // Colour channels are brightened by 25% while alpha stays at 1, so transparency is
        // unchanged.
        float[] scales = {1.25f, 1.25f, 1.25f, 1f}; 
        float[] offsets = new float[4]; 
        rescale = new RescaleOp(scales, offsets, null); 
    }

    /**
     * Updates the status display.
     * @param device device descriptor
     * @param product product of the device
     */
    public final void updateStatus(final Device device,
            final Product product) {
        this.productUrl = product.getUrl();
        loadIcon(new ArrayInput(product.getImage()));
        setToolTipText(MessageFormat.format(
                Messages.getString("device.status.connected"),
                product.getName(), device.getSerial(),
            device.getFirmware()));

        setEnabled(true);
        repaint();
    }

    /**
     * Loads the device icon image from the specified stream.
     * Read errors are ignored.
     *
     * @param in image stream
     */
    public final void loadIcon(final InputStream in) {
         try {
            // If ImageIO cannot decode the data, it returns null and, as with an IOException, the
            // previous icon is kept.
            BufferedImage read = ImageIO.read(in);
            icon = read != null ? read : icon;
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Sets the information that will be shown when no device is connected.
     */
    public final void showDisconnected() {
        icon = ImageCache.getImage("icon_disconnected.png");
        setToolTipText(Messages.getString("device.status.disconnected"));
        setEnabled(false);
        repaint();
    }

    /**
     * Paints the device icon centered, offset while pressed
     * and highlighted on rollover.
     *
     * @param g component graphics context
     */
    @Override
    public final void paintComponent(final Graphics g) {
        // Integer division centres the icon and drops any odd pixel.
        int x = (getWidth() - icon.getWidth(null)) / 2;
        int y = (getHeight() - icon.getHeight(null)) / 2;

        // While the button is held down, the icon shifts one pixel right and down to show it is
        // pressed.
        if (getModel().isArmed() && getModel().isPressed()) {
            ++x;
            ++y;
        }
        if (model.isRollover()) {
            ((Graphics2D) g).drawImage(icon, rescale, x, y);
        } else {
            g.drawImage(icon, x, y, null);
        }
    }

}
