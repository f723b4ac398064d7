package com.syrolia.rpm.ftp.ui;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.protocol.FtpEntry;

/**
 * This class is used to represent the parent of a remote folder in the
 * FileTable view.
 * 
 */
final class RemoteParentEntry extends FtpEntry {
    /**
     * The handler argument is not used. The entry is hidden and always reported as a directory.
     */
    public RemoteParentEntry(DeviceFileModel handler,String name) {
        super(name);
        hidden = true;
        directory = true;
    }
    
    @Override
    public final void setFolderPath (String path) {
	    // Drops one trailing backslash, e.g. "C:\data\" becomes "C:\data"; a bare "C:\" becomes
	    // "C:".
	    this.path = ((path.endsWith("\\")) ? path.substring(0,path.length()-1) : path);
    }
    
    @Override
    public final String getDisplayName() {
        return Messages.getString("ui.parent.folder");
    }
}
