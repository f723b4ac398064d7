/*
 * Collects a remote directory listing that the device sends in numbered blocks, each acknowledged
 * with a NoopRequest. listDirectory enters this state with the first block; if more follow,
 * onEnter blocks the calling thread in awaitResponse while onMessage handles later blocks. The
 * last block, any other message, or cancel calls finish, which returns to idle and wakes the
 * caller, who then reads entries.
 */
package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rpm.ftp.RemoteEntry;
import com.syrolia.rpm.ftp.dialogs.SingleProgressMonitor;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

import java.util.ArrayList;
import java.util.List;

class FileTransferProtocol$ListDirState extends ProtocolState implements Cancellable {

    private FileTransferProtocol protocol;
    private SingleProgressMonitor listener;
    List<RemoteEntry> entries = new ArrayList<RemoteEntry>();
    private String path;
    Message response;

    FileTransferProtocol$ListDirState(FileTransferProtocol protocol,
            String path, SingleProgressMonitor listener) {
        this.protocol = protocol;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public final void onEnter(Message sr) {
        if (sr instanceof ListDirectoryRequest) {
            ListDirectoryRequest dr = (ListDirectoryRequest) sr;

            // Initialize the listener.
            if (dr.getTotal() > 1 && null != listener) {
                // Progress is shown only when the listing spans more than one block, and the
                // listener may be null.
                listener.startTask(dr.getTotal(), path);
            }
            addEntries(dr.getEntries());

            // Complete the ack step.
            protocol.connection.send(new NoopRequest());
            if (dr.getIndex() < dr.getTotal()) {
                protocol.timedOut = false;
                protocol.awaitResponse();
            } else {
                finish();
            }
        }
    }

    @Override
    public final void onMessage(Message sr) {
        response = sr;
        if (sr instanceof ListDirectoryRequest) {
            ListDirectoryRequest dr = (ListDirectoryRequest) sr;
            int index = dr.getIndex();
            int total = dr.getTotal();

            addEntries(dr.getEntries());

            // Continue to block and wait for a response till total reached.
            if (index != total) {
                // With a total of 3, block 1 arrives in onEnter and waits, block 2 is acknowledged
                // here and restarts the timer, and block 3 goes to finish.
                if (null != listener) listener.advance();
                protocol.connection.send(new NoopRequest());
                protocol.startTimeout();
            } else {
                finish();
            }
        } else {
            // Got an error or something went wrong
            finish();
        }
    }

    private void addEntries(List<FtpEntry> ftpEntries) {
        for (FtpEntry entry : ftpEntries) {
            // Each entry is tagged with the requested folder before it joins the result list.
            entry.setFolderPath(path);
            entries.add(entry);
        }
    }

    private void finish() {
        if (null != listener) {
            listener.close();
        }
        protocol.timeoutTimer.cancel();
        // Idle is set before releaseWait, so the woken listDirectory call and any later operation
        // find the protocol idle.
        protocol.changeState(protocol.idleState, null);
        protocol.releaseWait();
    }

    public final void cancel() {
        protocol.connection.send(new CancelRequest());
        finish();
    }

}
