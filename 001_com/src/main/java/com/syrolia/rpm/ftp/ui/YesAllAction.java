/*
 * Yes-to-all button for the overwrite dialog; pressing it leaves result code 1 in the dialog.
 */
package com.syrolia.rpm.ftp.ui;

import com.syrolia.rpm.model.Messages;

final class YesAllAction extends DialogAction {

    YesAllAction(OverwriteDialog owner) {
	super (owner, Messages.getString("ui.overwrite.yesall"));
    }

    @Override
    final int getResultCode() {
	return 1;
    }
}
