package com.syrolia.rpm.ui;

import com.syrolia.rpm.ui.dialog.ResultListener;

/**
 * Listener that continues opening once the dialog shown in the opening
 * state has been dismissed.
 */
final class OpeningStateAnswer implements ResultListener {
    private UIStates$OpeningState state;

    OpeningStateAnswer(UIStates$OpeningState state) {
	this.state = state;
    }

    /**
     * The answer is ignored; any dismissal resumes opening the same target with the same state
     * object.
     */
    public final void onResult(boolean attach) {
	state.frame.showNoticeWithCallback(state.activationPanel, state);
    }
}
