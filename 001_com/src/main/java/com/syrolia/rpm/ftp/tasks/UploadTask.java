/*
 * Task that uploads one local file into a remote folder through the connection of the remote
 * panel's DeviceFileModel, then calls openSelection on that panel. It first tries without
 * overwriting, unless the shared dialog already holds the overwrite-all answer. On the file-exists
 * code it asks the user and retries. The remote entry takes the local file's name, size and
 * modified text.
 */
package com.syrolia.rpm.ftp.tasks;

import com.syrolia.rpm.ftp.DiskSpaceProvider;
import com.syrolia.rpm.ftp.FtpException;
import com.syrolia.rpm.ftp.FtpSession;
import com.syrolia.rpm.ftp.dialogs.ExplorerPanel;
import com.syrolia.rpm.ftp.protocol.FtpEntry;
import com.syrolia.rpm.ftp.ui.DeviceFileModel;
import com.syrolia.rpm.ftp.ui.FileEntry;
import com.syrolia.rpm.ftp.ui.OverwriteDialog;

import java.io.File;
import java.io.IOException;

public final class UploadTask implements Task {
    private FileEntry item;
    private String remotePath;
    private ExplorerPanel remotePanel;

    public UploadTask(FileEntry item, String remotePath, ExplorerPanel remotePanel) {
        this.item = item;
        this.remotePath = remotePath;
        this.remotePanel = remotePanel;
    }

    public final String getDescription() {
        return "Upload " + item.getDisplayName();
    }

    public final void execute(TaskQueue queue, FtpSession session, OverwriteDialog dialog) throws IOException {
        File uploadFile = item.getFile();
        FtpEntry remote = new FtpEntry(remotePath, uploadFile.getName());
        remote.setSize((int)uploadFile.length());
        remote.setModified(item.getModifiedText());
        DeviceFileModel fmodel = (DeviceFileModel)remotePanel.getFileModel();
        DiskSpaceProvider client = fmodel.getConnection();
        boolean overwriteAll = dialog.getResult() == 1;
        boolean retry = true;
        boolean overwrite = false;
        // The loop ends on success, skip, cancel or the second handled code. Answers 0 and 1 both
        // retry with overwrite on; answer 1 sets only this task's overwriteAll flag.
        while (retry) {
            try {
                if (overwriteAll)
                    overwrite = true;
                client.createFile((int)uploadFile.length(),
                                  remote.getAbsolutePath(), overwrite);
                client.uploadFile(session, uploadFile);
                remotePanel.openSelection();
                retry = false;
            } catch (FtpException error) {
                // remote file already exists: ask the user what to do
                if (error.getCode() == 1179208021) {
                    int result = dialog.askOverwrite(remote);
                    switch (result) {
                    case 0: // overwrite this file
                        overwrite = true;
                        break;
                    case 1: // overwrite all files
                        overwriteAll = true;
                        break;
                    case 2: // skip this file
                        // A skipped file is still reported as a one-step subtask, started,
                        // advanced and completed under its remote path.
                        session.startSubtask(1, remote.getAbsolutePath());
                        session.advance();
                        session.completeSubtask();
                        retry = false;
                        break;
                    case 3: // cancel
                        session.close();
                        return;
                    default:
                        throw new IOException("Unknown Overwrite Option " + result);
                    }

                } else if (error.getCode() == 1114129) {
                    // This second code closes the session and returns without an exception, so
                    // TaskQueue shows no error dialog.
                    session.close();
                    return;
                } else
                    throw new IOException(error.getMessage());
            }
        }
    }
}
