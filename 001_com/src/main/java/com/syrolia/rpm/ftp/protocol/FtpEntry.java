/*
 * Holds one remote file, folder or drive. It keeps a folder path with a trailing backslash and a
 * name, plus size, modification text and folder and hidden flags. The absolute path is the two
 * joined, while toString gives the folder path alone. Listing replies build entries with the
 * no-argument constructor and setters, which leaves the path unset.
 */
package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rpm.ftp.RemoteEntry;

public class FtpEntry implements RemoteEntry {

    protected String path;
    private String name = "";
    private String modified;
    protected boolean hidden;
    protected boolean directory;
    private long size;

    public FtpEntry() {}
    public FtpEntry(String folder, String name) {
	this(folder);
	this.name = name;
    }

    public FtpEntry(String folder) {
	// Appends a backslash only when it is missing, so "C:\data" and "C:\data\" both become
	// "C:\data\" and getAbsolutePath can join path and name directly.
	setFolderPath(folder);
	directory = false;
	hidden = false;
	size = 0L;
    }

    public FtpEntry(char drive) {
	// A drive entry keeps only its letter as the path and an empty name, so its display name is
	// empty.
	this.path = Character.toString(drive);
    }
    
    public void setFolderPath(String folder) {
	path = folder.endsWith("\\") ? folder : folder + "\\";
    }

    public final void setPath(String path) {
	// Unlike setFolderPath, this stores the value as given and adds no backslash.
	this.path = path;
    }
    
    public final String getAbsolutePath() {
	return path + name;
    }

    public final String getParentPath() {
	int index;
	// Keeps everything up to and including the last backslash. For a folder path such as
	// "C:\data\" that is the whole path, and a path with no backslash, such as a drive letter,
	// comes back unchanged.
	return ((index = path.lastIndexOf('\\')) != -1) ?
	    path.substring(0, index + 1) : path;
    }

    public final void setName(String name) {
	this.name = name;
    }

   
    public String getDisplayName() {
	return name;
    }

    public final void setHidden(boolean hidden) {
	this.hidden = hidden;
    }

    public final boolean isHidden() {
	return hidden;
    }

    /**
     * A remote entry counts as unreadable when the device marks it hidden.
     */
    public final boolean isUnreadable() {
	return hidden;
    }

    public final void setDirectory(boolean directory) {
	this.directory = directory;
    }

    public final boolean isDirectory() {
	return directory;
    }

    public final void setSize(long size) {
	this.size = size;
    }

    public final long getSize() {
	return size;
    }

    public final void setModified(String modified) {
	this.modified = modified;
    }

    public final String getModifiedText() {
	return modified;
    }

    @Override
    public String toString() {
	return path;
    }
}
