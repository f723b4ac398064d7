/*
 * Toggles pausing of the window's recording and keeps the label and icon matched to the paused
 * flag. Disabling the action clears a pending pause so that the next recording starts unpaused.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Images;
import com.syrolia.rpm.model.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class PauseAction extends AbstractAction {
    private boolean paused = false;
    private MainWindow window;

    PauseAction(MainWindow window) {
        super();
        
        this.window = window;        
        updateLabel();
    }

    public final void actionPerformed(ActionEvent ev) {
        paused = !paused;
        this.window.recordAction.setPaused(paused);
     
        updateLabel();
    }

    @Override
    public final void setEnabled(boolean on) {
        super.setEnabled(on);      
        // This resets only the flag and the label. It does not call setPaused on the record
        // action.
        if (!on && paused) {
            paused = false;
            updateLabel();
        }
    }

    private void updateLabel() {
        String bundleKey;

        if (paused) {
            bundleKey = "menu.tools.continue";
        } else    
            bundleKey = "menu.tools.pause";
           
        putValue(NAME, Messages.get(bundleKey));
        putValue("IMAGE",
                    Images.get(paused ? "action_record_continue.png" : "action_record_pause.png"));
    }   
}
