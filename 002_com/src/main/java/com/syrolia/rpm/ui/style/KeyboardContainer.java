package com.syrolia.rpm.ui.style;

import javax.swing.JComponent;

/**
 * A container the style manager fills with screen views and key buttons, and whose key input
 * goes to the style's input handler.
 */
public interface KeyboardContainer {

    void addOverlay(JComponent overlay, int position);

    /**
     * Removes what addOverlay added; key handlers are managed separately with removeKeyHandler.
     */
    void clearOverlays();

    void addKeyHandler(InputHandler handler);

    void removeKeyHandler(InputHandler handler);
}
