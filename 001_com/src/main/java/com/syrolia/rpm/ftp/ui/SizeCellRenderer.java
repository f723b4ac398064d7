/*
 * Shows byte counts in the size column as kilobytes with one decimal, right-aligned, and shows
 * negative values, such as the -1 used for directories, as empty text.
 */
package com.syrolia.rpm.ftp.ui;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public final class SizeCellRenderer extends DefaultTableCellRenderer {

    private DecimalFormat sizeFormat = new DecimalFormat("#,###,###,###.# KB");
    public SizeCellRenderer() {
	this.setHorizontalAlignment(SwingConstants.RIGHT);
	this.setVerticalAlignment(SwingConstants.CENTER);
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, 
	    Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	super.getTableCellRendererComponent(
		table, value, isSelected, hasFocus, row, column);
	Long size = (Long)value;
	// The value is divided by 1024, so 1536 bytes becomes 1.5 KB.
	double kb = size.doubleValue() / 1024; 
	String output;
	if( size.doubleValue() >= 0) {
	    // very small files are shown as 0.1 KB rather than 0 KB
	    if(size.longValue() > 0 && size.longValue() < 52) {
		kb = 0.1;
		output = sizeFormat.format(kb);
	    } else {
		output = sizeFormat.format(kb);
	    }
	} else {
	    output = "";
	}
	this.setText(output);
	return this;
    }
}
