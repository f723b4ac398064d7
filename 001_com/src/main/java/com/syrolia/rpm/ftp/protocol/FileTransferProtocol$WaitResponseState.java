package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

/**
 * This state starts the response timer and waits for the reply
 */
class FileTransferProtocol$WaitResponseState extends ProtocolState {

    /**
     * The reply that ended the wait, read by the caller after it is released.
     */
    Message response;
    private FileTransferProtocol protocol;

    FileTransferProtocol$WaitResponseState(FileTransferProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Blocks the calling thread inside setState until a reply, or the timeout, releases it.
     */
    @Override
    public final void onEnter(Message sr) {
        // Reset the time out flag
        protocol.timedOut = false;
        protocol.awaitResponse();
    }

    @Override
    public final void onMessage(Message sr) {
        response = sr;
        // Any reply, including an error, ends the wait. The caller classifies it afterwards.
        protocol.changeState(protocol.idleState, null);
    }

    @Override
    public final void onExit() {
        // Releasing the wait on exit covers every way out of this state.
        protocol.releaseWait();
    }
}
