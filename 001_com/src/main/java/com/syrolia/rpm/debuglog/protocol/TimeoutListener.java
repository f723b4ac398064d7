package com.syrolia.rpm.debuglog.protocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The class that is notified when the response timer fires.
 */
final class TimeoutListener implements ActionListener {
    private DebugLogProtocol owner;
    
    /**
     * Creates a new {@link TimeoutListener}.
     * 
     * @param owner     The {@link DebugLogProtocol} on which the
     *                  timeout waiting takes place.
     */
    TimeoutListener(DebugLogProtocol owner){
        this.owner = owner;
    }
    
    /** {@inheritDoc} */
    public final void actionPerformed(ActionEvent event) {
        // The flag is set before waking the waiter, so checkTimedOut sees it once the waiter
        // resumes.
        owner.timedOut = true;
        owner.signalResponse();
    }
}
