/*
 * Overlay that shows one BasePanel at a time, centred by GridBagLayout over a translucent black
 * fill, and reports that panel's outcome. show adds the panel, calls its onShow and listens to its
 * "result" property. When the property becomes non-null, propertyChange records the value and
 * dismiss removes the panel, hides the overlay, wakes threads blocked in showAndWait and calls any
 * ResultListener once. show, showAndWait and dismiss all synchronize on this host, so wait and
 * notifyAll pair on the same monitor.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.syrolia.log.Log;

public final class DialogHost
extends JPanel
implements PropertyChangeListener {

    private boolean result;
    private ResultListener listener;

    public DialogHost() {
        super();
        setOpaque(false);
        setVisible(false);
        setLayout(new GridBagLayout());
    }
    
    /**
     * Must be called off the event dispatch thread; on that thread it only logs and returns false
     * at once, because show has just reset result.
     */
    public final synchronized boolean showAndWait(BasePanel model) {
        show(model, null);
        
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                Log.severe("Cannot block EDT!");
            } else {
                // wait releases the monitor so that the EDT can enter dismiss and call notifyAll.
                wait();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns whatever result holds at that moment.
            Thread.currentThread().interrupt();
        }
        
        return result;
    }

    public final synchronized void show(BasePanel model, ResultListener listener) {
        // Replaces any earlier listener; result starts at false for this showing.
        this.listener = listener;
        result = false;

        add(model);
        
        setVisible(true);
        
        // onShow runs before the listener is attached, so its reset of result to null reaches no
        // one here.
        model.onShow();
        
        model.addPropertyChangeListener("result", this);
    }

    private synchronized void dismiss() {
        // Detaches from the panel that show added, which sits at index 0.
        getComponent(0).removePropertyChangeListener("result", this);
        
        removeAll();
        
        setVisible(false);
        
        notifyAll();
        
        if (listener != null) {
            // The field is cleared before the callback, so the listener fires only once and a
            // callback may call show again to install a new one.
            ResultListener l = listener;
            
            listener = null;
            
            l.onResult(result);
        }
    }

    @Override
    public final void paintComponent(Graphics g) {
        // An alpha of 192 out of 255 makes the fill about 75% opaque black.
        g.setColor(new Color(0, 0, 0, 192));
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("result")) {
            // The null written by onShow is ignored; only TRUE or FALSE ends the dialog.
            if (evt.getNewValue() != null) {
                result = ((Boolean) evt.getNewValue()).booleanValue();
                dismiss();
            }
        }
    }

}
