package com.syrolia.rpm.ui;

/**
 * Runs the pending work: completes it if it is ready, otherwise forces
 * its completion.
 */
final class DeferredRunner implements Runnable {
    private PendingWork target;

    DeferredRunner(PendingWork target) {
	this.target = target;
    }

    /**
     * Reads the ready flag once at run time, so the choice reflects the state when the runnable
     * executes, not when it was created.
     */
    public final void run() {
	if (target.ready)
	    target.complete();
	else
	    target.forceComplete();
    }
}
