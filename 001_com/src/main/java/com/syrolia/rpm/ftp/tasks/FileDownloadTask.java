/*
 * Task that downloads one remote file into a local folder. Unless the shared overwrite dialog
 * already holds the overwrite-all answer, it asks before replacing an existing local file. The
 * target path is checked to stay inside the local folder, and then the transfer runs through the
 * DiskSpaceProvider with the session passed in.
 */
package com.syrolia.rpm.ftp.tasks;

import com.syrolia.rpm.ftp.DiskSpaceProvider;
import com.syrolia.rpm.ftp.FtpException;
import com.syrolia.rpm.ftp.FtpSession;
import com.syrolia.rpm.ftp.protocol.FtpEntry;
import com.syrolia.rpm.ftp.ui.FileEntry;
import com.syrolia.rpm.ftp.ui.OverwriteDialog;

import java.io.File;
import java.io.IOException;

public final class FileDownloadTask implements Task {
    private FileEntry localDir;
    private FtpEntry remoteFile;
    private DiskSpaceProvider client;

    public FileDownloadTask(FileEntry parent, FtpEntry remoteFile, DiskSpaceProvider client) {
        this.localDir = parent;
        this.remoteFile = remoteFile;
        this.client = client;
    }

    public final String getDescription() {
        return "Download " + remoteFile.getDisplayName();
    }

    public final void execute(TaskQueue queue, FtpSession status, OverwriteDialog dialog) throws
            IOException {
        int result = dialog.getResult();
        boolean overwriteAll = result == 1;
        System.out.println("Download File " + localDir.toString());
        File target = resolveLocal(localDir.getFile(), remoteFile.getDisplayName());
        if (target.exists() && !overwriteAll) {
            result = dialog.askOverwrite(remoteFile);
            // Answers 0 and 1 fall through to the download. Answer 2 marks this subtask done, and
            // answer 3 closes the session and empties the queue, so TaskQueue's loop ends after
            // this task.
            switch (result) {
            case 2: // skip this file
                status.completeSubtask();
                return;
            case 3: // cancel the remaining downloads
                status.close();
                queue.clear();
                return;
            }
        }
        try {
            client.download(status, remoteFile, target);
        } catch (FtpException error) {
            error.printStackTrace();
            // One FtpException code is swallowed after its trace is printed; any other becomes an
            // IOException.
            if (error.getCode() != 1114129)
                throw new IOException(error.getMessage());
        }
    }

    private static File resolveLocal(File parent, String name) throws IOException {
        File target = new File(parent, name);
        String base = parent.getCanonicalPath();
        // The separator is appended so that a sibling such as /dl2 does not pass as inside /dl. A
        // name of .. resolves above the parent, and an empty name resolves to the parent itself;
        // both fail the prefix test.
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        if (!target.getCanonicalPath().startsWith(base))
            throw new IOException("Invalid file name: " + name);
        return target;
    }
}
