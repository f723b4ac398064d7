package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

/**
 * Moves the protocol to idle and notifies the connection listener
 * that the connection has been opened.
 */
class FileTransferProtocol$OpenState extends ProtocolState {

    /**
     * Kept only to move to idle and reach the connection listener.
     */
    private FileTransferProtocol protocol;

    FileTransferProtocol$OpenState(FileTransferProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public final void onEnter(Message sr) {
        // Idle is entered before the listener hears about the open connection, so that operations
        // started from the callback are accepted.
        protocol.changeState(protocol.idleState, null);
        protocol.connectionListener.opened();
    }
}
