package com.syrolia.rpm.ui;

/**
 * Work that DeferredRunner runs later: completed when ready, otherwise forced to complete.
 * Only the members DeferredRunner uses; nothing in the program creates pending work yet.
 */
abstract class PendingWork {
    /**
     * Whether the work can be completed normally.
     */
    boolean ready;

    /**
     * Completes the work normally.
     */
    abstract void complete();

    /**
     * Completes the work although it is not ready.
     */
    abstract void forceComplete();
}
