/*
 * Label that shows free and total drive space inside a localized message, with digits grouped in
 * threes; it starts as a single space so it keeps its text height before the first update.
 */
package com.syrolia.rpm.ftp.dialogs;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import javax.swing.JLabel;

import com.syrolia.rpm.model.Messages;

public final class DriveInfoLabel extends JLabel {
    private DecimalFormat format = new DecimalFormat("##,###,###");


    public DriveInfoLabel() {
        super();
        setText(" ");
    }

    public final void showDriveSpace(long free, long total) {
        // The looked-up pattern gets free as argument 0 and total as argument 1, so 1234567 shows
        // as 1,234,567 in an English locale.
        setText(MessageFormat.format(Messages.getString("toolbar.driveinfo"),
                                     format.format(free),
                                     format.format(total)));
    }

}
