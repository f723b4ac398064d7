package com.syrolia.rpm.ui;

import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;

/**
 * The ToolbarButton class inherits from ImageButton in order 
 * to automatically fetch the image from the associated Action.
 */
public final class ToolbarButton extends ImageButton {

    /**
     * Constructor.
     * @param action reference to the triggering action
     */
    public ToolbarButton(final AbstractAction action) {
        // The image is read from the action's "IMAGE" value, so the action must set it before the
        // button is built.
        super(action, (BufferedImage) action.getValue("IMAGE"));
        setToolTipText(getText());
        // The listener keeps the tooltip and image in step with later changes to the action.
        action.addPropertyChangeListener(new PropertyListener(this));
    }
}
