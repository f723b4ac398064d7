/*
 * Base button action for the overwrite dialog: pressing the button stores the subclass's result
 * code in the dialog and then disposes the dialog.
 */
package com.syrolia.rpm.ftp.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

abstract class DialogAction extends AbstractAction {
    
    private OverwriteDialog dialog;

    DialogAction(OverwriteDialog dialog, String text) {
	super(text);
	this.dialog = dialog;
    }

    abstract int getResultCode();                       

    public void actionPerformed(ActionEvent ae) {
	// The code is stored before dispose, because dispose ends the modal wait in askOverwrite,
	// which then returns the result.
	dialog.result = this.getResultCode();
	dialog.dispose();
    }
}
