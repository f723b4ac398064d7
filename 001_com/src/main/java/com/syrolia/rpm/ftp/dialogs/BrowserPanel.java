/*
 * ExplorerPanel bound to a given FileTableModel, adding no behavior of its own.
 */
package com.syrolia.rpm.ftp.dialogs;

import com.syrolia.rpm.ftp.ui.FileTableModel;

public final class BrowserPanel extends ExplorerPanel {

	public BrowserPanel(FileTableModel tableModel) {
		super(tableModel);
	}
}
