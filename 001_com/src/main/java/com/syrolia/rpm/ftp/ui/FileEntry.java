package com.syrolia.rpm.ftp.ui;

import com.syrolia.rpm.ftp.RemoteEntry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Modelo de archivo
 */
public final class FileEntry implements RemoteEntry {
    private File file;

    /** Formatter used to render the date/time
     * of files
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * Construye el objeto para el fichero dado.
     * @param file Objeto file deseado.
     */
    public FileEntry(File file) {
        this.file = file;
    }

    public final String getAbsolutePath() {
	    return (file.getAbsolutePath());	    
	}
	
    public final String getParentPath() {
		return file.getParent();
	}
	
	public final File getFile() {
	    return (file);
	}

    /** Returns the last part of the path for directories
     * (the whole path for roots) and the file name
     * in any other case.
     *
     * @return String with its name.
     */
    public final String getDisplayName() {
        if (file.isDirectory()) {
            // A root has no parent file, so its full path, e.g. "C:\", is shown instead of an
            // empty name.
            if (file.getParentFile() == null) return file.toString();
            // Takes the text after the last separator, e.g. "C:\docs\img" gives "img".
            int idx = file.getAbsolutePath().lastIndexOf(File.separator) + 1;
            return file.getAbsolutePath().substring(idx);
        } else {
            return file.getName();
        }
    }
    
    public final boolean isUnreadable() {
		return (!file.canRead());
	}
	
	public final long getSize() {
	    return (file.length());
	}
	
	public final String getModifiedText() {
	    // lastModified is 0 for missing files, which formats as the epoch date.
	    Date date = new Date(file.lastModified());
	    return (dateFormat.format(date));	    
	}
	
	public final boolean isDirectory() {
	    return (file.isDirectory());	    
	}
	
	@Override
	public final String toString() {
	    return (file.toString());
	}
}
