package com.syrolia.rpm.ui.dialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.syrolia.log.Log;

/**
 * Overlay panel that darkens the content below it and displays modal
 * dialogs.
 */
public final class DialogOverlay extends JPanel implements PropertyChangeListener {
    private boolean answer;
    private ResultListener listener;

    public DialogOverlay() {
        super();
        setOpaque(false);
        setVisible(false);
        setLayout(new GridBagLayout());
    }

    /**
     * Shows the given dialog in this overlay and blocks until the dialog
     * has been dismissed.
     */
    public final synchronized boolean showAndWait(BaseDialog dialog) {
        // Registers no listener; the caller instead waits on this monitor until dismiss calls
        // notifyAll.
        show(dialog, null);
        try {
            // On the event dispatch thread it does not wait and returns false at once, because
            // blocking there would stop the dialog from ever being dismissed.
            if (SwingUtilities.isEventDispatchThread())
                Log.severe("Cannot block EDT!");
            else
                wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // An interrupt ends the wait early and returns whatever answer holds, false until a result
        // arrives.
        return answer;
    }

    /**
     * Shows the given dialog in this overlay and notifies the listener
     * when it has been dismissed.
     */
    public final synchronized void show(BaseDialog dialog, ResultListener listener) {
        this.listener = listener;
        // Reset so a stale answer from an earlier dialog is never reported.
        answer = false;
        add(dialog);
        setVisible(true);
        // reset clears the result before the listener is added, so that clearing never triggers a
        // dismissal.
        dialog.reset();
        dialog.addPropertyChangeListener("result", this);
    }

    private synchronized void dismiss() {
        // Assumes the dialog is the only child, which show guarantees by adding one and dismiss
        // removing all.
        getComponent(0).removePropertyChangeListener("result", this);
        removeAll();
        setVisible(false);
        notifyAll();
        if (listener != null) {
            // The field is cleared before the callback so a listener that opens another dialog can
            // set its own listener without it being wiped.
            ResultListener listener = this.listener;
            this.listener = null;
            listener.onResult(answer);
        }
    }

    @Override
    public final void paintComponent(Graphics g) {
        g.setColor(new Color(0, 0, 0, 192));
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public final void propertyChange(PropertyChangeEvent event) {
        // Null results come from reset and are ignored; only true or false dismisses.
        if (event.getPropertyName().equals("result")
                && event.getNewValue() != null) {
            answer = (Boolean) event.getNewValue();
            dismiss();
        }
    }
}
