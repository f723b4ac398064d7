/*
 * Draws the name column: the entry's display name beside a file icon, a folder icon or an
 * up-folder icon.
 */
package com.syrolia.rpm.ftp.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.syrolia.rpm.ftp.RemoteEntry;

public final class FileCellRenderer extends DefaultTableCellRenderer {

    private Icon fileIcon = new ImageIcon(getClass().getResource("/graphics/file.png"));
    private Icon folderIcon = new ImageIcon(getClass().getResource("/graphics/folder.png"));
    private Icon upIcon = new ImageIcon(getClass().getResource("/graphics/folder_up.png"));

    @Override
    public final Component getTableCellRendererComponent(JTable table,
	    Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	// The values here are the RemoteEntry objects the table model returns for column 0.
	RemoteEntry entry = (RemoteEntry)value;
	this.setText(entry.getDisplayName());
	if(entry.isDirectory()) {
	    // Any folder in the first row gets the up icon, whichever entry it is; a file in that row
	    // keeps the file icon.
	    setIcon(row == 0 ? upIcon : folderIcon);
	} else {
	    setIcon(fileIcon);
	}
	return this;
    }
}
