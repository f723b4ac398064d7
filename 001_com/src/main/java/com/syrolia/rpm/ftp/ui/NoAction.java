/*
 * No button for the overwrite dialog; pressing it leaves result code 2 in the dialog.
 */
package com.syrolia.rpm.ftp.ui;

import com.syrolia.rpm.model.Messages;

final class NoAction extends DialogAction {

    NoAction(OverwriteDialog owner) {
	super (owner, Messages.getString("ui.overwrite.no"));
    }

    @Override
    final int getResultCode() {	
	return 2;
    }
}
