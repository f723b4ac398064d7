package com.syrolia.rpm.ftp;

/**
 * One row of a file table: a local or remote file, folder, drive or parent link.
 */
public interface RemoteEntry {

    String getAbsolutePath();

    String getParentPath();

    String getDisplayName();

    String getModifiedText();

    long getSize();

    /**
     * Folders sort before files in EntryComparator, and only folder rows open in the explorer.
     */
    boolean isDirectory();

    boolean isUnreadable();
}
