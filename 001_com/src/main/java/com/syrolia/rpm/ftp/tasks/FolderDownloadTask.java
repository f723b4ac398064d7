/*
 * Task that mirrors one remote folder locally. It creates the matching local directory, lists the
 * remote folder, and appends a FolderDownloadTask or FileDownloadTask for each entry to the same
 * queue. Children go to the tail of the queue, so the tree is copied breadth-first and each child
 * runs only after the tasks already pending. An FtpException from the listing becomes an
 * IOException, which stops this folder's expansion but not the tasks queued before it.
 */
package com.syrolia.rpm.ftp.tasks;

import com.syrolia.rpm.ftp.DiskSpaceProvider;
import com.syrolia.rpm.ftp.FtpException;
import com.syrolia.rpm.ftp.FtpSession;
import com.syrolia.rpm.ftp.RemoteEntry;
import com.syrolia.rpm.ftp.protocol.FtpEntry;
import com.syrolia.rpm.ftp.ui.FileEntry;
import com.syrolia.rpm.ftp.ui.OverwriteDialog;

import java.io.File;
import java.io.IOException;

public final class FolderDownloadTask implements Task {
    private FileEntry localParent;
    private FtpEntry remoteFolder;
    private DiskSpaceProvider client;
    public FolderDownloadTask(FileEntry parent, FtpEntry folder, DiskSpaceProvider client) {
        this.localParent = parent;
        this.remoteFolder = folder;
        this.client = client;
    }

    public final String getDescription() {
        return "Download " + remoteFolder.getDisplayName();
    }

    public final void execute(TaskQueue queue, FtpSession status, OverwriteDialog dialog) throws IOException {
        try {
            System.out.println("Create: " + localParent.getFile() + "\\" + remoteFolder
                               .getDisplayName());
            // Same containment check as in FileDownloadTask: parent /home/u/dl with name ../x
            // resolves to /home/u/x, which does not start with /home/u/dl/, so the method throws
            // before mkdirs runs.
            File localDir = resolveLocal(localParent.getFile(), remoteFolder.getDisplayName());
            localDir.mkdirs();
            System.out.println("Folder " + localDir + " created.");
            FileEntry futureParent = new FileEntry(localDir);
            RemoteEntry[] entries = client.listDirectory(remoteFolder.getAbsolutePath(),
                    null);
            // Each addTask also extends the progress monitor, so the total grows while the
            // download runs.
            for (int i = 0; i < entries.length; i++) {
                FtpEntry item = (FtpEntry)entries[i];
                // Entries are treated as folders by their directory flag.
                if (item.isDirectory())
                    queue.addTask(new FolderDownloadTask(futureParent, item, client));
                else
                    queue.addTask(new FileDownloadTask(futureParent, item, client));

            }
        } catch (FtpException error) {
            error.printStackTrace();
            throw new IOException(error.getMessage());
        }
    }

    private static File resolveLocal(File parent, String name) throws IOException {
        File target = new File(parent, name);
        String base = parent.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        if (!target.getCanonicalPath().startsWith(base))
            throw new IOException("Invalid file name: " + name);
        return target;
    }
}
