package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

/**
 * Notifies the connection listener that the connection has been closed.
 */
class FileTransferProtocol$CloseState extends ProtocolState {

    /**
     * Kept only to reach the shared connection listener on entry.
     */
    private FileTransferProtocol protocol;

    FileTransferProtocol$CloseState(FileTransferProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public final void onEnter(Message response) {
        protocol.connectionListener.closed();
    }
}
