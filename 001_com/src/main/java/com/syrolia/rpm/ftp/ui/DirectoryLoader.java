package com.syrolia.rpm.ftp.ui;

import java.io.IOException;

import javax.swing.SwingUtilities;

import com.syrolia.rpm.ftp.FtpException;
import com.syrolia.rpm.ftp.RemoteEntry;
import com.syrolia.rpm.ftp.protocol.FtpEntry;

/**
 * Loads one remote folder into the model off the caller's thread.
 */
public final class DirectoryLoader implements Runnable {

    private DeviceFileModel model;
    private String path;
    private FtpEntry parentEntry;

    public DirectoryLoader(DeviceFileModel model, String path, FtpEntry parentEntry) {
	this.model = model;
        this.path = path;
	this.parentEntry = parentEntry;
    }

    public final void run() {
	try {
	    // Listing happens before clearing, so a failed listing leaves the old entries shown.
	    RemoteEntry[] fileEntries = model.connection.listDirectory(path, model.listener);
	    // The table reads the entries while it paints, so they change on the Swing thread.
	    SwingUtilities.invokeLater(() -> {
	    model.clearEntries();
	    // The parent entry is added ahead of the listing before sorting.
	    model.addEntry(parentEntry);
	    for (int i = 0; i < fileEntries.length; i++) {
		model.addEntry(fileEntries[i]);
	    }
	    model.sortEntries();
	    model.fireTableDataChanged();
	    });
	} catch (FtpException ex) {
	    ex.printStackTrace();
	} catch (IOException ex) {
	    ex.printStackTrace();
	} finally {
	    // Runs on failure too, so the model never stays busy and waiters are notified (on the Swing
	    // thread after the new entries).
	    model.busy = false;
	    model.window.notifyLoaded();
	}
    }
}
