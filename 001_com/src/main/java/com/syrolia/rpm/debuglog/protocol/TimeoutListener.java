package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.core.Timeoutable;

/**
 * The class that is notified when the response timer fires.
 */
final class TimeoutListener implements Timeoutable {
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
    public final void onTimeout() {
        // The flag is set before waking the waiter, so checkTimedOut sees it once the waiter
        // resumes. Going back to idle wakes the waiter and lets the next request be sent.
        owner.timedOut = true;
        owner.changeState(owner.idleState, null);
    }
}
