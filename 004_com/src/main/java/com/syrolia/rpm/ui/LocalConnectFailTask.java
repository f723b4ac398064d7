/*
 * Shows the local-connection failure warning with the application name filled in, and passes the
 * init state to showWarning as the callback.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;

import java.text.MessageFormat;

final class LocalConnectFailTask implements Runnable {
	private UIStates$InitState state;

	LocalConnectFailTask(UIStates$InitState state) {
		this.state = state;
	}

	public final void run() {
		String msg = MessageFormat.format(
			Messages.getString("connect.local.fail.msg"),
			AppInfo.getName());
		
		state.frame.showWarning(Messages.getString("connect.local.fail.title"), msg, state);
	}
}
