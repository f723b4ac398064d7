package com.syrolia.rpm.ftp;

/**
 * Told when the file transfer protocol opens and closes.
 */
public interface FtpConnectionListener {

    /**
     * FileTransferProtocol calls these; DiskSpaceProvider passes itself as the listener.
     */
    void opened();

    void closed();
}
