/*
 * On a result, shows the state's activation panel as a notice with that state as the callback,
 * ignoring the connected flag.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.ui.dialogs.ResultListener;

final class OpeningDoneListener implements ResultListener {
    private UIStates$OpeningState state;

    OpeningDoneListener(UIStates$OpeningState state) {
        this.state = state;
    }

    public final void onResult(boolean connected) {
        this.state.frame.showNoticeWithCallback(state.activationPanel, this.state);
    }
}
