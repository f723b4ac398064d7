/*
 * Moves the controller to a new open state once opening completes, ignoring the connected flag and
 * always passing false.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.ui.event.CompletionListener;

final class OpenStateListener implements CompletionListener {
    private UIStates$OpeningState state;

    OpenStateListener(UIStates$OpeningState state) {
        this.state = state;
    }

    public final void completed(boolean connected) {
        this.state.window.controller.setState(new UIStates$OpenState(this.state.window, false));
    }
}
