package com.syrolia.rpm.ui;

/**
 * Leaves full screen mode, or updates the icon when not in full screen.
 */
final class StateRunnable implements Runnable {

    /**
     * Full screen management class.
     */
    private FullScreenAction owner;

    /**
     * Constructor.
     * @param owner parent class reference
     */
    StateRunnable(final FullScreenAction owner) {
        this.owner = owner;
    }

    /**
     * Runs the full screen update.
     */
    public final void run() {
        // In full screen it leaves full screen; otherwise it enters it.
        if (owner.fullScreen) {
            owner.exitFullScreen();
        } else {
            FullScreenAction.enterFullScreen(owner);
        }
    }

}
