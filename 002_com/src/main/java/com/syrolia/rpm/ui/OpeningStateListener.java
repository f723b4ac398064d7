/*
 * When the dialog result arrives, the opening state's activation panel is shown as a notice with
 * that state as its callback, whatever ok says.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.ui.dialogs.ResultListener;

final class OpeningStateListener implements ResultListener {
	OpeningStateListener(UIStates$OpeningState state) {
		this.state = state;
	}

	@Override
	public final void onResult(boolean ok) {
		state.frame.showNoticeWithCallback(state.activationPanel, state);
	}

	private UIStates$OpeningState state;
}
