/*
 * Looks up the "userguide.url.idle" message as a classpath resource and opens its URL with
 * Platform.openUrl. A missing resource does nothing.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

final class UserGuideAction extends AbstractAction {
	UserGuideAction(IdlePanel w) {
    }

	public final void actionPerformed(ActionEvent ev) {
        URL guideURL;

        guideURL = this.getClass().getResource(
                Messages.getString("userguide.url.idle"));

		if (guideURL != null)
			Platform.openUrl(guideURL.toString());
	}
}
