package com.syrolia.rpm.ui;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * Updates the button's states when some of the associated action property states 
 * change.
 */
final class PropertyListener implements PropertyChangeListener {

    /**
     * Default button reference.
     */
    private ToolbarButton target;

    /**
     * Constructor.
     * @param b toolbar button reference
     */
    PropertyListener(final ToolbarButton b) {
        target = b;
    }

    /**
     * Called when an action associated to the button's behaviour
     * changed some of its property values.
     * @param event triggered event
     */
    public final void propertyChange(final PropertyChangeEvent event) {
        // "IMAGE" is the custom key under which the actions store their toolbar image.
        if (event.getPropertyName().equals(Action.NAME)) {
            target.setToolTipText(event.getNewValue().toString());
        } else if (event.getPropertyName().equals("IMAGE")) {
            // The new value must be a BufferedImage, or the cast throws.
            target.setImage((BufferedImage) event.getNewValue());
            target.repaint();
        }
    }

}
