package com.syrolia.rpm.ftp.ui;

import com.syrolia.rpm.ftp.DiskSpace;
import com.syrolia.rpm.ftp.FileNameComparator;
import com.syrolia.rpm.ftp.RemoteEntry;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Filesystem model
 */
public final class LocalFileModel extends FileTableModel {
	private LocalParentEntry parentEntry;

	public LocalFileModel() {
		parentEntry = new LocalParentEntry(this);
		File[] local_files = File.listRoots();
		String filename;
		for (int i = 0; i < local_files.length; i++) {
			// Ignoramos A:
			filename = local_files[i].toString().toLowerCase();
			String ucFilename = filename.toUpperCase();
			// Roots whose name starts with "A" are left out; the uppercase copy makes the test
			// match "a:" too.
			if (!ucFilename.startsWith("A")) {
				addVisibleEntry(new FileEntry(local_files[i]));
			}
		}
	}
	
	@Override
	public final String getPanelId() {
		return "local";
	}
	
	/**
	 * Adds entry but makes sure there are no duplicates.
	 * 
	 * @param entry
	 *            entry
	 */
	@Override
	public final void addEntry(RemoteEntry entry) {
        // Duplicates are judged by absolute path ignoring case, so "C:\Temp" and "c:\temp" count
        // as one entry.
        for (Iterator it=entries.iterator(); it.hasNext();) {
            RemoteEntry current = (RemoteEntry)it.next();
            if (entry.getAbsolutePath().equalsIgnoreCase(current.getAbsolutePath())) return;
        }
		super.addEntry (entry);
	}
	
	@Override
	public final RemoteEntry renameEntry(RemoteEntry entry, String newFilename) throws IOException {
		// Only FileEntry instances are accepted here; any other RemoteEntry fails the cast. A
		// failed rename throws, and the returned entry points at the new name.
		FileEntry fileEntry = (FileEntry) entry;
		File file = fileEntry.getFile();
		File renamed = new File(file.getParent(), newFilename);
		if (!file.renameTo(renamed)) {
			throw new IOException("Could not rename " + file + " to " + newFilename);
		}
		return new FileEntry(renamed);
	}
	
	@Override
	public final void createFolder(String parentPath, String name) {
		// The name is resolved under the parent path and created with all missing
		// parents before being listed.
		File file = new File(parentPath,name);
		file.mkdirs();
		addEntry(new FileEntry(file));
		sortEntries();
		fireTableDataChanged();
	}
	
	/**
	 * Opens the entry with the application associated to it by the desktop.
	 *  
	 * @param entry
	 */
	@Override
	public final void openFile(RemoteEntry entry) throws IOException {
		Desktop tool = Desktop.getDesktop();
		File file = new File(entry.getAbsolutePath());
		tool.open(file);
	}
	
	@Override
	public final void deleteEntries(List<RemoteEntry> entryList) {
		for (Iterator< RemoteEntry> it = entryList.iterator(); it.hasNext();) {
			FileEntry entry = (FileEntry)it.next();
			File file = entry.getFile();
			// Directories go through deleteRecursively; results of File.delete are not checked, so
			// failures leave entries silently behind.
			if (file.isDirectory()) {
				deleteRecursively(file);
			} else {
				file.delete();
			}
			// Only the rows whose files are gone leave the table.
			if (!file.exists()) {
				removeEntry(entry);
			}
		}
		fireTableDataChanged();
	}
	
	/**
	 * Deletes a directory together with everything below it.
	 * 
	 * @param file
	 */
	private void deleteRecursively(File file) {
		if (file.exists()) {
			// listFiles returns null for unreadable directories or I/O errors, so children are
			// skipped and only the delete of the directory itself is tried.
			File[] children = file.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					if (children[i].isDirectory()) {
						deleteRecursively(children[i]);
					} else {
						children[i].delete();
					}
				}
			}
			// Runs after the children loop, since a non-empty directory cannot be deleted.
			file.delete();
		}
	}

	/**
	 * Opens the folder at the given position
	 * 
	 * @param index  the position of the entry in the list
	 */
	@Override
	public final void openFolder(int index) {
		RemoteEntry entry = entries.get(index);
		loadDirectory(entry);
	}
	
	@Override
	public final void changeDirectory(String filename) {
		loadDirectory(new FileEntry(new File(filename)));
	}
	
	/**
	 * Load a local directory
	 * 
	 * @param entry
	 */
	private void loadDirectory(RemoteEntry entry) {
		// Selecting a plain file does nothing; only directories are loaded.
		if (!entry.isDirectory()) {
			return;
		}
		File dir = new File(entry.getAbsolutePath());
		parentEntry.setFile(dir);
		File[] files = dir.listFiles();
		// Clears the list and puts the parent entry first, so it is always at index zero before
		// the contents are added.
		resetList();
		if (files != null) {
			// Sorted by name before insertion; sortEntries then applies the table's own order.
			Arrays.sort(files, new FileNameComparator());
			for (int i = 0; i < files.length; i++) {
				addEntry(new FileEntry(files[i]));
			}
			sortEntries();
		}
		fireTableDataChanged();
	}
	
	@Override
	public final DiskSpace openEntry(RemoteEntry entry) {
	    // Unlike loadDirectory this does not check that the entry is a directory; listFiles on a
	    // file yields null and only the parent row remains.
	    resetList();
		File dir = new File(entry.getAbsolutePath());
		parentEntry.setFile(dir);
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new FileNameComparator());
			for (int i = 0; i < files.length; i++) {
				addEntry(new FileEntry(files[i]));
			}
		}
		fireTableDataChanged();
		// Local disks report no disk space.
		return (null);
	}
	
	private void resetList() {
		entries.clear();
		entries.add(parentEntry);
	}
	
	@Override
	public final boolean isBusy() {
		return (false);
	}
	
	@Override
	public final boolean isPaused() {
		return (false);
	}
	
	@Override
	public final DiskSpace prepareDrive(RemoteEntry entry) {
		openEntry(entry);
		return (null);
	}
}
