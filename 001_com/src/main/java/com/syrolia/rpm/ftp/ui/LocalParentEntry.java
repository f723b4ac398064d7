/*
 * Stands for the parent-folder row of a local listing: it holds the folder being shown and reports
 * that folder's parent. It is always a directory, marked unreadable, with size -1 and empty
 * modified text. Calling a path method or toString before setFile throws a NullPointerException.
 */
package com.syrolia.rpm.ftp.ui;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.RemoteEntry;

import java.io.File;

/**
 * This class is used to represent the parent of an arbitrary local file in the
 * FileTable views.
 * 
 */
final class LocalParentEntry implements RemoteEntry {
	private File file;

	LocalParentEntry(LocalFileModel localFileModel) {
	}

	public final void setFile(File file) {
		this.file = file;
	}

	public final String getModifiedText() {
		return ("");
	}

	public final String getDisplayName() {
		return (Messages.getString("ui.parent.folder"));
	}

	public final String getAbsolutePath() {
		// At a filesystem root there is no parent, so the folder's own path is returned instead.
		File parent = this.file.getParentFile();
		return (parent != null) ? parent.getAbsolutePath() : this.file
				.getAbsolutePath();
	}

	public final String getParentPath() {
		return (this.file.getParent());
	}

	public final long getSize() {
		return (-1);
	}

	public final boolean isUnreadable() {
		return (true);
	}

	public final boolean isDirectory() {
		return (true);
	}

	@Override
	public final String toString() {
		return file.getAbsolutePath();
	}
}
