package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rpm.ftp.DiskSpace;
import com.syrolia.rpm.ftp.FtpConnectionListener;
import com.syrolia.rpm.ftp.FtpException;
import com.syrolia.rpm.ftp.FtpSession;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.RemoteEntry;
import com.syrolia.rpm.ftp.dialogs.SingleProgressMonitor;
import com.syrolia.rsf.client.service.PduRegistry;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Protocol;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;

/**
 * A synchronous client. Each public operation sends a request, then blocks in a state until the
 * device answers, a timeout occurs or the operation is cancelled. Only one operation may run at a
 * time; a call made while the protocol is not idle throws FtpException.
 */
public class FileTransferProtocol extends Protocol {

    private PduRegistry messageRegistry;
    FileTransferProtocol$IdleState idleState;
    private FileTransferProtocol$WaitResponseState waitResponseState;
    Timer timeoutTimer;
    /**
     * Response timeout in milliseconds, restarted by startTimeout() for every wait.
     */
    private int timeoutMillis = 30000;
    /**
     * Flag for a timed out operation
     */
    boolean timedOut;
    /**
     * Flag for a cancelled operation
     */
    private boolean cancelRequested;
    /**
     * Interface for connection callbacks
     */
    FtpConnectionListener connectionListener;

    /**
     * Create a new instance
     *
     * @param conn receives the open and close notifications
     */
    public FileTransferProtocol(FtpConnectionListener conn) {
        this(30000, conn);
    }

    /**
     * Create a new instance
     *
     * @param timeout not used; the response timeout is fixed at 30000 ms
     * @param conn receives the open and close notifications
     */
    private FileTransferProtocol(int timeout, FtpConnectionListener conn) {
        connectionListener = conn;
        // Daemon timer, so a pending timeout does not keep the JVM alive.
        timeoutTimer = new Timer(true);
        idleState = new FileTransferProtocol$IdleState(this);
        waitResponseState = new FileTransferProtocol$WaitResponseState(this);

        // Only messages registered here can be decoded from the stream. Request types that are
        // never received are not registered.
        messageRegistry = new PduRegistry();
        messageRegistry.register(new ListDirectoryRequest());
        messageRegistry.register(new NoopRequest());
        messageRegistry.register(new ErrorResponse());
        messageRegistry.register(new ReadChunkRequest());
        messageRegistry.register(new TextRequest());
        messageRegistry.register(new DriveRequest());
        messageRegistry.register(new FilePathRequest());
        messageRegistry.register(new RenameRequest());
        messageRegistry.register(new CancelRequest());
    }

    /**
     * @return true if the connection is open, false if closed
     */
    public final boolean isConnected() {
        // A transport that is null, or not yet open, counts as not connected.
        if (null != connection && connection.isRunning()) {
            return true;
        }
        return false;
    }

    @Override
    public final Message readMessage(DataInputStream stream) throws
            IOException {
        Message message = messageRegistry.read(stream);
        // The operations hold this lock from sending a request until they wait for its reply, so
        // a reply is handed on only once the state awaiting it has been entered.
        synchronized (this) {
            return message;
        }
    }

    /**
     * Sends the Open event.
     */
    public final void open() {
        FileTransferProtocol$OpenState newState = new FileTransferProtocol$OpenState(this);
        // OpenState moves straight on to idle, so operations can follow immediately.
        changeState(newState, null);
    }

    /**
     * Sends the Closed event.
     */
    public final void close() {
        FileTransferProtocol$CloseState newState = new FileTransferProtocol$CloseState(this);
        changeState(newState, null);
    }

    public final void onConnect() {
        open();
    }

    public final void onDisconnect() {
        close();
    }

    /**
     * Create a file with the given file name on the remote system.
     *
     * @param size The size of the file to create on the device. Must not be
     * negative.
     * @param name The name for the file to create on the device. Can include
     * folders in the path and file extensions.
     * @param overwrite When set to true, it will overwrite file if exists,
     * otherwise not.
     * @throws com.syrolia.rpm.ftp.FtpException if the device reports an
     * error or another operation is in progress.
     * @throws java.io.IOException on unsuccessful write or when the device
     * does not respond in time.
     */
    public final synchronized void createFile(int size, String name, boolean overwrite)
            throws FtpException, IOException {
        // Only allowed while idle
        if (getState() instanceof FileTransferProtocol$IdleState) {
            // Request for creating the file
            FileCreateRequest file = new FileCreateRequest(name);
            file.setSize(size);
            file.setOverwrite(overwrite);
            connection.send(file);
            // Let it wait for device to respond
            changeState(waitResponseState, null);
            // Check if error gets thrown
            checkTimeout();
            checkError(waitResponseState.response);
        } else {
            // Thrown when another operation is already in progress.
            throw new FtpException(1229869908);
        }
    }

    /**
     * Create a folder/directory on the remote system.
     *
     * @param name the path of the folder. Can be either a folder name or path.
     * @throws com.syrolia.rpm.ftp.FtpException if the device reports an
     * error or another operation is in progress.
     * @throws java.io.IOException on unsuccessful write or when the device
     * does not respond in time.
     */
    public final synchronized void createDirectory(String name) throws FtpException,
            IOException {
        // Only allowed while idle
        if (getState() instanceof FileTransferProtocol$IdleState) {
            // Request for creating a directory on the remote system
            MakeDirectoryRequest req = new MakeDirectoryRequest(name);
            connection.send(req);
            // Let it wait for device to respond
            changeState(waitResponseState, null);
            // Check if error gets thrown
            checkTimeout();
            checkError(waitResponseState.response);
        } else {
            throw new FtpException(1229869908);
        }
    }

    /**
     * Delete a folder/directory on the remote system.
     *
     * @param name the path of the folder. Can be either a folder name or path.
     * @throws com.syrolia.rpm.ftp.FtpException if the device reports an
     * error or another operation is in progress.
     * @throws java.io.IOException on unsuccessful write or when the device
     * does not respond in time.
     */
    public final synchronized void deleteDirectory(String name, boolean recurse)
            throws FtpException, IOException {
        // Only allowed while idle
        if (getState() instanceof FileTransferProtocol$IdleState) {
            // Request for deleting a directory on the remote system
            DeleteDirectoryRequest req = new DeleteDirectoryRequest(name, recurse);
            connection.send(req);
            // Let it wait for device to respond
            changeState(waitResponseState, null);
            // Check if error gets thrown
            checkTimeout();
            checkError(waitResponseState.response);
        } else {
            throw new FtpException(1229869908);
        }
    }

    /**
     * Delete file on the remote system.
     *
     * @param name the path of the file. Can be either a file name or path with
     * extension
     * @throws com.syrolia.rpm.ftp.FtpException if the device reports an
     * error or another operation is in progress.
     * @throws java.io.IOException on unsuccessful write or when the device
     * does not respond in time.
     */
    public final synchronized void deleteFile(String name) throws FtpException, IOException {
        // Only allowed while idle
        if (getState() instanceof FileTransferProtocol$IdleState) {
            // Request for deleting a file on the remote system
            FilePathRequest req = new FilePathRequest();
            req.setPath(name);
            connection.send(req);
            // Let it wait for device to respond
            changeState(waitResponseState, null);
            // Check if error gets thrown
            checkTimeout();
            checkError(waitResponseState.response);
        } else {
            throw new FtpException(1229869908);
        }
    }

    /**
     * Renames a file on the remote system
     *
     * @param oldPath the old folder/directory or file.
     * @param newPath the new folder/directory or file.
     * @throws com.syrolia.rpm.ftp.FtpException if the device reports an
     * error or another operation is in progress.
     * @throws java.io.IOException on unsuccessful write or when the device
     * does not respond in time.
     */
    public final synchronized void rename(String oldPath, String newPath)
            throws FtpException, IOException {
        // Only allowed while idle
        if (getState() instanceof FileTransferProtocol$IdleState) {
            // Request for renaming a file on the remote system
            RenameRequest req = new RenameRequest();
            req.setSource(oldPath);
            req.setTarget(newPath);
            connection.send(req);
            // Let it wait for device to respond
            changeState(waitResponseState, null);
            // Check if error gets thrown
            checkTimeout();
            checkError(waitResponseState.response);
        } else {
            throw new FtpException(1229869908);
        }
    }

    /**
     * Copy a file from the local system to the remote device. All progress is
     * sent through the provided listener.
     *
     * @param listener the listener for progress
     * @param localFile the local file to copy
     * @throws com.syrolia.rpm.ftp.FtpException if there was an error on the remote
     * system or the operation was cancelled.
     * @throws java.io.IOException an IO operation error occurred communicating with the
     * remote device.
     */
    public final synchronized void upload(FtpSession listener, File localFile)
            throws FtpException, IOException {
        // Enter the upload state, which sends the chunks
        if (getState() instanceof FileTransferProtocol$IdleState) {
            // The whole file is read before any state change. An IOException here leaves the
            // protocol idle.
            FileTransferProtocol$UploadState s = new FileTransferProtocol$UploadState(
                    this, listener, localFile);
            // Blocks until every chunk has been sent, an error or other reply arrives, or the
            // timeout fires.
            changeState(s, null);
            checkTimeout();
            checkError(s.response);
            checkCancelled();
        } else {
            throw new FtpException(1229869908);
        }
    }

    /**
     * Copy a file from the remote system to the local device. All progress is
     * sent through the provided listener.
     *
     * @param listener the listener for progress
     * @param path the remote file path to copy from.
     * @param localFile the name of the destination file.
     * @throws com.syrolia.rpm.ftp.FtpException if there was an error on the remote
     * system or the operation was cancelled.
     * @throws java.io.IOException an IO operation error occurred communicating with the
     * remote device.
     */
    public final synchronized void download(FtpSession listener, String path, File localFile)
            throws FtpException, IOException {

        // Place the read file request on the wire
        if (getState() instanceof FileTransferProtocol$IdleState) {
            ReadChunkRequest req;
            // Built before the request is sent, so a local file that is not writable fails before
            // anything reaches the device.
            FileTransferProtocol$DownloadState s = new FileTransferProtocol$DownloadState(
                    this, listener, localFile);
            req = new ReadChunkRequest();
            req.setPath(path);
            connection.send(req);
            // Wait for the device to respond
            changeState(waitResponseState, null);
            checkTimeout();
            // The first reply is expected to carry the first chunk. It is handed to the download
            // state, which writes it.
            Message sr = waitResponseState.response;
            checkError(sr);
            // Blocks again until the last chunk arrives, the transfer fails or it is cancelled.
            changeState(s, sr);
            checkTimeout();
            checkError(s.response);
            checkCancelled();
            // A chunk that could not be written; after a cancel that closed the file, the
            // cancel is reported instead.
            if (s.error != null) {
                throw s.error;
            }
        } else {
            throw new FtpException(1229869908);
        }
    }

    /**
     * Cancels the current operation with the remote device
     */
    public final void cancel() {
        // Only uploads, downloads and listings can be cancelled. In any other state this call does
        // nothing.
        if (getState() instanceof Cancellable) {
            // Cancel any data transfers
            cancelRequested = true;
            // The state's own cancel runs first and may already release the waiting caller.
            Cancellable c = (Cancellable) getState();
            c.cancel();
            // Notify the other party of the cancellation too.
            CancelRequest cr = new CancelRequest();
            connection.send(cr);
        }
    }

    /**
     * Returns the list of initialized drives on the remote device
     *
     * @return the list of volumes on the target system
     * @throws com.syrolia.rpm.ftp.FtpException if the device reports an
     * error or another operation is in progress.
     * @throws java.io.IOException on communication failure or timeout
     */
    public final synchronized char[] getDrives() throws FtpException, IOException {
        // Only allowed while idle
        if (getState() instanceof FileTransferProtocol$IdleState) {
            TextRequest req = new TextRequest();
            connection.send(req);
            // Let it wait for device to respond
            changeState(waitResponseState, null);
            checkTimeout();
            Message sr = waitResponseState.response;
            checkError(sr);
            // Return the cast version of the response
            req = (TextRequest) sr;
            return req.getText();
        } else {
            throw new FtpException(1229869908);
        }

    }

    /**
     * Requests drive information, such as total and free space
     * for the specified drive.
     * <p/>
     * for getting the free space on 'C:\', the argument <code>name</code> has
     * to be 'C'.
     *
     * @param name drive letter/identifier such as (A,B,C).
     * @return the total and free space in bytes
     * @throws com.syrolia.rpm.ftp.FtpException if the device reports an
     * error or another operation is in progress.
     * @throws java.io.IOException on communication failure or timeout
     */
    public final synchronized DiskSpace getDriveInfo(char name) throws FtpException,
            IOException {
        // Only allowed while idle
        if (getState() instanceof FileTransferProtocol$IdleState) {
            DriveRequest req = new DriveRequest();
            req.setDriveLetter(name);
            connection.send(req);
            // Let it wait for device to respond
            changeState(waitResponseState, null);
            checkTimeout();
            Message sr = waitResponseState.response;
            checkError(sr);
            // Return the cast version of the response
            req = (DriveRequest) sr;
            req.setDriveLetter(name);
            return req.getDriveInfo();
        } else {
            throw new FtpException(1229869908);
        }
    }

    /**
     * Requests a folder listing for the given path. When the listing arrives
     * in more than one block, the given listener receives progress updates.
     *
     * @param path folder to read and list files/folders from
     * @param listener registered controller for receiving transfer events
     * @return a list of available folders/files in the folder.
     * @throws com.syrolia.rpm.ftp.FtpException if there was an error listing the folder.
     * @throws java.io.IOException an IO operation has failed with the remote device.
     */
    public final synchronized List<RemoteEntry> listDirectory(String path,
            SingleProgressMonitor listener) throws FtpException, IOException {
        // Only allowed while idle
        if (!(getState() instanceof FileTransferProtocol$IdleState)) {
            throw new FtpException(1229869908);
        }
        // The state is built up front, but it only gets entered once the first reply arrives.
        FileTransferProtocol$ListDirState s = new FileTransferProtocol$ListDirState(this, path, listener);
        ListDirectoryRequest dirReq = new ListDirectoryRequest();
        dirReq.setFolder(path);
        connection.send(dirReq);
        // Wait for the device to respond
        changeState(waitResponseState, null);
        checkTimeout();
        Message sr = waitResponseState.response;
        checkError(sr);
        changeState(s, sr);
        // A cancelled listing ends here, so its cancel must not carry over to the next transfer.
        cancelRequested = false;
        checkTimeout();
        checkError(s.response);
        // Entries collected before a break or cancellation are returned as a normal result.
        return s.entries;
    }

    /**
     * Restart the response timeout timer
     */
    final void startTimeout() {
        // Stop any previous ones
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer("Timeout Timer", true);
        timeoutTimer.schedule(
                new TimeoutTask(this),
                timeoutMillis);
    }

    /**
     * Stop the waiting for response
     */
    final synchronized void releaseWait() {
        timeoutTimer.cancel();
        this.notify();
    }

    /**
     * Start waiting for a response
     */
    final synchronized void awaitResponse() {
        startTimeout();
        try {
            this.wait();
        } catch (InterruptedException e) {
            // Stop waiting when interrupted
        }
    }

    private void checkTimeout() throws IOException {
        // Returns the protocol to idle before throwing, so the next operation is accepted.
        if (timedOut) {
            changeState(idleState, null);
            throw new IOException(Messages.getString(
                    "protocol.timeout"));
        }
    }

    private static void checkError(Message sr) throws FtpException {
        if (sr instanceof ErrorResponse) {
            ErrorResponse r = (ErrorResponse) sr;
            throw new FtpException(r.getErrorCode());
        }
    }

    private void checkCancelled() throws FtpException {
        if (cancelRequested) {
            cancelRequested = false;
            // Operation was cancelled by the user
            throw new FtpException(1114129);
        }
    }
}
