package com.syrolia.rpm.ui.dialog;

/**
 * Listener interface to get notified when a dialog has been dismissed.
 */
public interface ResultListener {
    /**
     * Called when a dialog that the receiver is listening to has been
     * dismissed. The received answer is either the positive or the negative
     * button.
     *
     * @param answer true if user accepted the dialog, false if the dialog was
     * rejected
     */
    void onResult(boolean answer);
}
