/*
 * Cancel button for the overwrite dialog; pressing it leaves result code 3 in the dialog.
 */
package com.syrolia.rpm.ftp.ui;

import com.syrolia.rpm.model.Messages;

final class CancelAction extends DialogAction {

    CancelAction(OverwriteDialog owner) {
	super (owner, Messages.getString("ui.overwrite.cancel"));
    }

    @Override
    final int getResultCode() {
	return 3;
    }
}
