/*
 * Base model that serves one list of remote entries to a table and a second list to a combo box.
 * The table reads entries in three columns: name, size and modification text. The combo box reads
 * visibleEntries and a selected item. Subclasses supply the panel id, the busy and paused state
 * and the file operations. DirectoryLoader fills the table list by clearing it, adding entries,
 * sorting and firing a change.
 */
package com.syrolia.rpm.ftp.ui;

import com.syrolia.rpm.ftp.DiskSpace;
import com.syrolia.rpm.ftp.EntryComparator;
import com.syrolia.rpm.ftp.FtpException;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.RemoteEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

public abstract class FileTableModel extends AbstractTableModel implements ComboBoxModel {

    /**
     * Each row pairs a header text with the column class reported to the table; the headers are
     * looked up once, when the class loads.
     */
    private static final Object[][] columns = {
       { Messages.getString("ui.table.name"), File.class},
        { Messages.getString("ui.table.size"), Long.class},
        {Messages.getString("ui.table.modified"), String.class}
    };

    /**
     * Table rows, in the order set by sortEntries; changing this list does not by itself notify
     * the table.
     */
    protected List<RemoteEntry> entries;
    protected List<ListDataListener> listeners;
    /**
     * Combo box items, kept apart from the table rows and filled only through addVisibleEntry.
     */
    protected List<RemoteEntry> visibleEntries = new ArrayList<RemoteEntry>();
    private Object selectedItem;
    
    public FileTableModel() {
	entries = new ArrayList<RemoteEntry>();
	listeners = new ArrayList<ListDataListener>();
    }

    public abstract String getPanelId();
    public abstract boolean isBusy();
    public abstract boolean isPaused();

    public abstract void openFolder(int index);

    public abstract void changeDirectory(String path);

    public abstract DiskSpace openEntry(RemoteEntry entry) throws FtpException, IOException;
    public abstract DiskSpace prepareDrive(RemoteEntry entry) throws FtpException, IOException;
    public abstract void openFile(RemoteEntry entry) throws FtpException, IOException;
    public abstract void createFolder(String parentPath, String name) throws FtpException, IOException;
    public abstract RemoteEntry renameEntry(RemoteEntry entry, String path) throws FtpException, IOException;
    public abstract void deleteEntries(List<RemoteEntry> entries) throws FtpException, IOException;

    public List<RemoteEntry> getSelectedEntries(int rows[]) {
	List<RemoteEntry> selectedEntries = new ArrayList<RemoteEntry>(rows.length);
	for(int i=0; i < rows.length; i++) {
	    // Row numbers index the table list, so each result is the entry at that row; a row out of
	    // range throws IndexOutOfBoundsException.
	    selectedEntries.add((RemoteEntry)getValueAt(rows[i], 0));
	}
	return selectedEntries;
     }

    public final void sortEntries() {
	// Reorders only the table rows, in the order that EntryComparator gives.
	Collections.sort(entries, new EntryComparator());
    }

    public void addEntry(RemoteEntry entry) {
	entries.add(entry);
    }

    public final void setEntry(int index, RemoteEntry entry) {
	entries.set(index, entry);
    }

    public final void removeEntry(RemoteEntry entry) {
	entries.remove(entry);
    }

    public final RemoteEntry getEntry(int index) {
	return entries.get(index);
    }

    public int getSize() {
	return visibleEntries.size();
    }

    public Object getElementAt(int index) {
	return visibleEntries.get(index);
    }
    
    public final void clearEntries() {
	entries.clear();
    }
    
    public void addListDataListener(ListDataListener l) {
	// A listener that is already registered is not added a second time.
	if(!listeners.contains(l))
	    listeners.add(l);
    }

    public void removeListDataListener(ListDataListener l) {
	listeners.remove(l);
    }

    public void setSelectedItem(Object anItem) {
	this.selectedItem = anItem;
    }

    public final RemoteEntry findByFirstLetter(String letter) {
	for(RemoteEntry entry : visibleEntries) {
	    // Compares the first character of each visible entry's toString with the first character
	    // of letter, ignoring case, and returns the first match or null. An empty letter, or an
	    // entry with empty text, throws. For an FtpEntry, toString is its folder path, so "c"
	    // matches "C:\data\".
	    if(Character.toString(entry.toString().charAt(0)).equalsIgnoreCase(
		            Character.toString(letter.charAt(0)))) {
		return entry;
	    }
	}
	return null;
    }

    public Object getSelectedItem() {
	return selectedItem;
    }

    public final void addVisibleEntry(RemoteEntry entry) {
	visibleEntries.add(entry);
	// The first entry added becomes the selection while nothing is selected.
	if(this.selectedItem == null)
	    setSelectedItem(entry);
    }

    public int getColumnCount() {
	return columns.length;
    }

    @Override
    public Class<?> getColumnClass(int column) {
	return (Class<?>)columns[column][1];
    }

    @Override
    public String getColumnName(int column) {
	return columns[column][0].toString();
    }

    public int getRowCount() {
	return entries.size();
    }

    public Object getValueAt(int row, int column) {
	RemoteEntry entry = entries.get(row);
	switch(column) {
	    case 0:
		return entry;
	    // Directories report -1 here, and SizeCellRenderer shows that as empty text.
	    case 1:
		// directories have no size
		return (!entry.isDirectory()) ?
		        new Long(entry.getSize()) : new Long(-1L);
	    case 2:
		return entry.getModifiedText();
	    default:
		return null;
	}
    }
}
