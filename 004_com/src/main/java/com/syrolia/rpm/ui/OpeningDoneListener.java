package com.syrolia.rpm.ui;

import com.syrolia.rpm.ui.event.CompletionListener;

/**
 * When opening finishes, opens the state's target whatever the connection result.
 */
final class OpeningDoneListener implements CompletionListener {
    private UIStates$OpeningState state;

    OpeningDoneListener(UIStates$OpeningState state) {
        this.state = state;
    }

    public final void completed(boolean connected) {
        this.state.window.open(state.target, this.state);
    }
}
