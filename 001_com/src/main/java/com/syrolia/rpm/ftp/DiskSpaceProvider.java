package com.syrolia.rpm.ftp;

import com.syrolia.log.Log;
import com.syrolia.rpm.ftp.dialogs.SingleProgressMonitor;
import com.syrolia.rpm.ftp.protocol.FileTransferProtocol;
import com.syrolia.rpm.ftp.protocol.FtpEntry;
import com.syrolia.rsf.client.ConnectionParams;
import com.syrolia.rsf.client.service.ServiceClient;
import com.syrolia.rsf.client.service.ServiceConfig;
import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The file transfer client: opens the phone's file service channel, runs the protocol over it and
 * offers its operations to the models and tasks. The protocol runs one operation at a time, so the
 * operations are synchronized here; only cancel() may come in while one runs.
 */
public final class DiskSpaceProvider implements FtpConnectionListener, EventHandler {

    /** Name under which the phone announces its file service. */
    public static final String SERVICE_NAME = "FileTransfer";

    /**
     * Built with this object as its listener, so opened() and closed() are called by the protocol.
     */
    private FileTransferProtocol ftp = new FileTransferProtocol(this);
    private ServiceClient client;
    private Connection connection;
    private EventHandler listener;

    public final void setConnectionListener(EventHandler listener) {
        this.listener = listener;
    }

    public final void connect(ConnectionParams params, int deviceId) throws IOException {
        ServiceConfig config = new ServiceConfig(params);
        config.deviceId = deviceId;
        config.name = SERVICE_NAME;
        // Each connect makes a new client; listeners of an earlier client are not carried over.
        client = new ServiceClient();
        client.addListener(this);
        // The caller's listener is added only if setConnectionListener ran before connect.
        if (listener != null) {
            client.addListener(listener);
        }
        client.connect(config);
    }

    /**
     * Runs the protocol over the service channel once it is open (event 3).
     */
    public final void handle(Event event) {
        if (event.type == 3) {
            // The protocol needs the client's streams, which is why it starts on the open event
            // instead of in connect.
            connection = new Connection(client.getInputStream(), client.getOutputStream(), ftp);
            connection.setName("ftp");
            connection.start();
        }
    }

    public final void opened() {
        Log.info("File transfer opened");
    }

    public final void closed() {
        Log.info("File transfer closed");
        if (client != null) {
            // When the protocol closes, the service channel is closed with it.
            client.close();
        }
    }

    public final boolean isConnected() {
        // Reports the protocol's state, not the channel's.
        return ftp.isConnected();
    }

    public final void disconnect() {
        // Either may still be null if connect was never called or the channel never opened.
        if (connection != null) {
            connection.disconnect();
        }
        if (client != null) {
            client.close();
        }
    }

    /**
     * The phone's drives, one entry per drive letter.
     */
    public final synchronized RemoteEntry[] listEntries() throws FtpException, IOException {
        char[] drives = ftp.getDrives();
        RemoteEntry[] entries = new RemoteEntry[drives.length];
        for (int i = 0; i < drives.length; i++) {
            entries[i] = new FtpEntry(drives[i]);
        }
        return entries;
    }

    public final synchronized RemoteEntry[] listDirectory(String path, SingleProgressMonitor listener)
            throws FtpException, IOException {
        List<RemoteEntry> entries = ftp.listDirectory(path, listener);
        // The protocol's list is copied into an array of exactly its size.
        return entries.toArray(new RemoteEntry[entries.size()]);
    }

    public final synchronized DiskSpace getDiskSpace(char drive) throws FtpException, IOException {
        return ftp.getDriveInfo(drive);
    }

    public final synchronized void rename(String oldPath, String newPath) throws FtpException, IOException {
        ftp.rename(oldPath, newPath);
    }

    /**
     * Makes a folder: the MDIR request, which the protocol sends from createDirectory.
     */
    public final synchronized void createDirectory(String path) throws FtpException, IOException {
        ftp.createDirectory(path);
    }

    /**
     * Deletes a folder: the DEFO request with its recursive flag, which the protocol sends from
     * deleteDirectory.
     */
    public final synchronized void deleteDirectory(String path, boolean recursive)
            throws FtpException, IOException {
        ftp.deleteDirectory(path, recursive);
    }

    public final synchronized void deleteFile(String path) throws FtpException, IOException {
        ftp.deleteFile(path);
    }

    /**
     * The protocol writes only into an existing file, so a new target is created first.
     */
    public final synchronized void download(FtpSession session, RemoteEntry entry, File file)
            throws FtpException, IOException {
        // An existing file is left in place; the result of createNewFile is not checked.
        file.createNewFile();
        ftp.download(session, entry.getAbsolutePath(), file);
    }

    public final synchronized void createFile(int size, String path, boolean overwrite)
            throws FtpException, IOException {
        ftp.createFile(size, path, overwrite);
    }

    public final synchronized void uploadFile(FtpSession session, File file) throws FtpException, IOException {
        ftp.upload(session, file);
    }

    /**
     * Not synchronized, so it reaches the protocol while a synchronized operation holds the lock.
     */
    public final void cancel() throws IOException {
        ftp.cancel();
    }
}
