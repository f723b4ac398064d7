package com.syrolia.rpm.ftp.ui;

import com.syrolia.rpm.ftp.DiskSpace;
import com.syrolia.rpm.ftp.DiskSpaceProvider;
import com.syrolia.rpm.ftp.FtpException;
import com.syrolia.rpm.ftp.RemoteEntry;
import com.syrolia.rpm.ftp.dialogs.MainFrame;
import com.syrolia.rpm.ftp.dialogs.SingleProgressMonitor;
import com.syrolia.rpm.ftp.protocol.FtpEntry;
import com.syrolia.rsf.client.ConnectionParams;
import com.syrolia.rsf.core.EventHandler;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Model para rellenar JTable
 */
public final class DeviceFileModel extends FileTableModel {

    MainFrame window;

    DiskSpaceProvider connection = new DiskSpaceProvider();

    /** Flag set to true when a worker thread has been
     * started in order to avoid having multiple threads
     * loading at the same time
     */
	boolean busy;

    /**
	 * Worker thread loading a directory.
	 */
    private Thread worker;

  /** Flag set through setPaused and returned by isPaused.
   */
    private boolean paused;
  
    SingleProgressMonitor listener;
    /**
	 * Parent entry of the folder currently shown.
	 */
	private FtpEntry parentEntry;

    public DeviceFileModel(MainFrame window) {
        this.window = window;
    }

    @Override
    public final String getPanelId() {
        return "device";
	}

    @Override
    public final boolean isBusy() {
        // isBusy reports the busy flag, so it is true while a worker thread is loading.
        return busy;
    }

    @Override
    public final boolean isPaused() {
        return paused;
    }

    public final void setPaused(boolean b) {
        paused = b;
    }

    public final void setConnectionListener(EventHandler listener) {
        connection.setConnectionListener(listener);
    }

    @Override
    public final RemoteEntry renameEntry(RemoteEntry source, String newName) throws FtpException, IOException {
        FtpEntry newEntry = new FtpEntry(source.getParentPath());
        newEntry.setName(newName);
        connection.rename(source.getAbsolutePath(), newEntry.getAbsolutePath());
	    // The new entry keeps the source's flags: hidden from its unreadable flag and directory
	    // from its directory flag.
	    newEntry.setHidden(source.isUnreadable());
	    newEntry.setDirectory(source.isDirectory());
	    newEntry.setModified(source.getModifiedText());
	    newEntry.setSize(source.getSize());
        return newEntry;
    }

    @Override
    public final void createFolder(String parentPath, String name) throws FtpException, IOException {
        
		FtpEntry newDir = new FtpEntry(parentPath);
		newDir.setName(name);
		newDir.setHidden(false);
		// The created folder entry is marked visible and a directory, and its modified time is
		// the creation moment.
		newDir.setDirectory(true);
		Date date = new Date();
	    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	    newDir.setModified(dateFormat.format(date));
		connection.createDirectory(newDir.getAbsolutePath());
		addEntry(newDir);
		sortEntries();
		fireTableDataChanged();		
	}

	@Override
	public final void openFile(RemoteEntry entry) throws FtpException, IOException {
		File tmpDir = new File(System.getProperty("java.io.tmpdir"));
		// The download target is the display name placed in the temp directory.
		File file = new File(tmpDir, entry.getDisplayName());
		File parent = file.getCanonicalFile().getParentFile();
		// Names that resolve outside the temp directory, e.g. containing "..", are rejected before
		// anything is written.
		if (parent == null || !parent.equals(tmpDir.getCanonicalFile())) {
			throw new IOException("Invalid file name: " + entry.getDisplayName());
		}
		connection.download(listener,entry,file);
		Desktop tool = Desktop.getDesktop();
		tool.open(file);
	}

    @Override
    public final void deleteEntries(List<RemoteEntry> selectedFiles) throws FtpException, IOException {
		for (Iterator<RemoteEntry> it = selectedFiles.iterator(); it.hasNext();) {
			RemoteEntry entry = it.next();
			if (entry.isDirectory()) {
			    connection.deleteDirectory (entry.getAbsolutePath(), true);
            } else {
			    connection.deleteFile (entry.getAbsolutePath() );
			}
			// Each entry is removed from the table only after its remote delete returns; an
			// exception stops the loop with earlier entries already gone.
			removeEntry(entry);
		}
		fireTableDataChanged();
	}

	public final void connect(ConnectionParams params, int deviceId) throws IOException {
	    connection.connect (params,deviceId);
	}

    public final boolean isConnected() {
        return connection.isConnected();
    }

    public final DiskSpaceProvider getConnection() {
        return connection;
    }

    public final void disconnect() {
        if (connection.isConnected()) {
            connection.disconnect();
        }
	}

    /**
	 * Adds entry but makes sure there are no duplicates.
	 * 
	 * @param entry
	 *            entry
	 */
	@Override
	public final void addEntry(RemoteEntry entry) {
        Iterator<RemoteEntry> it = entries.iterator();
        while (it.hasNext()) {
            RemoteEntry current = it.next();
            // Duplicates are judged by display name ignoring case, not by full path.
            if (entry.getDisplayName().equalsIgnoreCase(current.getDisplayName())) {
                return;
            }
        }
		super.addEntry(entry);
	}

    public final void reloadEntries() throws FtpException, IOException {
		RemoteEntry[] files = connection.listEntries();
        for (int i = 0; i < files.length; i++) {
            addVisibleEntry(files[i]);
        }
		// Listeners are told the added interval is 0 to files.length, one past the last new index.
		ListDataEvent ev = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 0, files.length);
		Iterator<ListDataListener> it = listeners.iterator();
		while (it.hasNext()) {
			it.next().intervalAdded(ev);
		}
	}

	public final void clearVisibleEntries() {
		visibleEntries.clear();
	}

	@Override
	public final void openFolder(int id) {
		RemoteEntry entry = entries.get(id);
		startLoading(entry.getAbsolutePath());
		// parentEntry is set by openEntry or prepareDrive; calling this first throws a
		// NullPointerException.
		this.parentEntry.setFolderPath(entry.getParentPath());
	}

	@Override
	public final DiskSpace openEntry(RemoteEntry entry) throws FtpException, IOException {
		this.parentEntry = new RemoteParentEntry (this,entry.toString());
		this.parentEntry.setFolderPath (entry.getAbsolutePath());
		// The first character of the entry text is passed as the drive letter, e.g. 'C' for "C:\".
		DiskSpace space = connection.getDiskSpace (entry.toString().charAt(0));
		startLoading(entry.getAbsolutePath());
		return space;    
	}

	@Override
	public final void changeDirectory(String filename) {
		// Only one loader thread runs at a time; requests made while busy are dropped, not queued.
		if (busy) {
			return;
		}
		window.disableControls();
		busy = true;
		FtpEntry newEntry = new FtpEntry();
		newEntry.setPath (filename);
		// The parent row is pointed at the parent of the requested folder before loading starts.
		this.parentEntry.setFolderPath (newEntry.getParentPath());
        worker = new Thread(new DirectoryLoader(this, filename, this.parentEntry));
		worker.start();
	}

	private void startLoading(String filename) {
		if (busy) {
			return;
		}
		window.disableControls();
		busy = true;
        worker = new Thread(new DirectoryLoader(this, filename, this.parentEntry));
		worker.start();
	}

	/**
	 * Returns the entries shown at the given rows
	 * 
	 * @param rows
	 *            array con las rows seleccionadas
	 * 
	 * @return List of the entries
	 */
	@Override
	public final List<RemoteEntry> getSelectedEntries(int[] rows) {
		// Rows are read from column 0, which is expected to hold the RemoteEntry itself.
		List<RemoteEntry> selectedFiles = new ArrayList<RemoteEntry>(rows.length);
		for (int i = 0; i < rows.length; i++) {
			selectedFiles.add((RemoteEntry) getValueAt(rows[i], 0));
		}
		return selectedFiles;
	}

	public final void setListener (SingleProgressMonitor listener) {
	    this.listener = listener;
	}

	@Override
	public final DiskSpace prepareDrive(RemoteEntry entry) throws FtpException, IOException {
			// Only prepares the parent row and returns disk space; no loading or transfer starts
			// here.
			this.parentEntry = new RemoteParentEntry (this,entry.toString());
			this.parentEntry.setFolderPath (entry.getAbsolutePath());
			return connection.getDiskSpace (entry.toString().charAt(0));
	}
}
