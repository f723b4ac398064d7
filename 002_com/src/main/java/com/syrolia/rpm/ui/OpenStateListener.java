/*
 * When the dialog result arrives, the opening state's frame moves to a new open state, whatever ok
 * says.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.ui.dialogs.ResultListener;

final class OpenStateListener implements ResultListener {
	OpenStateListener(UIStates$OpeningState state) {
		this.state = state;
	}
	@Override
	public final void onResult(boolean ok) {
		state.frame.model.setState(new UIStates$OpenState(state.frame, false));
	}
	private UIStates$OpeningState state;
}
