package com.syrolia.rpm.ui;

import com.syrolia.rpm.ui.dialog.ResultListener;

/**
 * Listener that switches to the open state once the dialog shown in the
 * opening state has been dismissed.
 */
final class OpeningToOpenAnswer implements ResultListener {

    private UIStates$OpeningState state;

    OpeningToOpenAnswer(UIStates$OpeningState state) {
	this.state = state;
    }

    /**
     * The answer is ignored; any dismissal replaces the current state with a new open state.
     */
    public final void onResult(boolean attach) {
	state.frame.model.setState(new UIStates$OpenState(state.frame, false));
    }
}
