/*
 * Task that creates one remote directory named folderName under remotePath through the
 * DiskSpaceProvider. Only the absolute path of the built FtpEntry reaches createDirectory, and the
 * queue, session and dialog arguments go unused.
 */
package com.syrolia.rpm.ftp.tasks;

import com.syrolia.rpm.ftp.DiskSpaceProvider;
import com.syrolia.rpm.ftp.FtpException;
import com.syrolia.rpm.ftp.FtpSession;
import com.syrolia.rpm.ftp.protocol.FtpEntry;
import com.syrolia.rpm.ftp.ui.OverwriteDialog;

import java.io.IOException;
import java.util.Date;

public final class CreateFolderTask implements Task {
    private String remotePath;
    private String folderName;
    private DiskSpaceProvider client;

    public CreateFolderTask(String remoteParent, String remoteName,
                            DiskSpaceProvider client) {
        this.remotePath = remoteParent;
        this.folderName = remoteName;
        this.client = client;
    }

    public final String getDescription() {
        return null;
    }

    public final void execute(TaskQueue queue, FtpSession status,
                        OverwriteDialog dialog) throws IOException {
        try {
            FtpEntry newFolder = new FtpEntry(remotePath);
            newFolder.setName(folderName);
            newFolder.setHidden(true);
            newFolder.setDirectory(false);
            newFolder.setModified(new Date(System.currentTimeMillis()).
                                  toGMTString());
            // An FtpException with the one accepted code ends the task quietly. Any other is
            // rethrown as an IOException carrying only its message, which TaskQueue then shows in
            // an error dialog.
            client.createDirectory(newFolder.getAbsolutePath());
        } catch (FtpException error) {
            // an existing folder is not an error
            if (error.getCode() != 1179208021)
                throw new IOException(error.getMessage());
        }
    }
}
