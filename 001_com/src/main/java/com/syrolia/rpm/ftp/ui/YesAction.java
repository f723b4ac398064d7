/*
 * Yes button for the overwrite dialog; pressing it leaves result code 0 in the dialog.
 */
package com.syrolia.rpm.ftp.ui;

import com.syrolia.rpm.model.Messages;

final class YesAction extends DialogAction {

    YesAction(OverwriteDialog owner) {
	super (owner, Messages.getString("ui.overwrite.yes"));
    }

    @Override
    final int getResultCode() {
	return 0;
    }
}
