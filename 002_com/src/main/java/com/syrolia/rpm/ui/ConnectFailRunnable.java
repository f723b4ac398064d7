/*
 * Builds the local-connection failure message with the application name filled in, then shows it
 * as a warning on the init state's frame, passing that state along.
 */
package com.syrolia.rpm.ui;

import java.text.MessageFormat;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;

final class ConnectFailRunnable implements Runnable {
	private UIStates$InitState state;
	ConnectFailRunnable(UIStates$InitState state) {
		this.state = state;
	}
	@Override
	public final void run() {
		String msg = MessageFormat.format(Messages.getString("connect.local.fail.msg"), AppInfo.getAppName()); //$NON-NLS-1$
		state.frame.showWarning(Messages.getString("connect.local.fail.title"), msg, state); //$NON-NLS-1$
	}
}
