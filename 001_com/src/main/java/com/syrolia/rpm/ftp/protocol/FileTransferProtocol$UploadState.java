/*
 * Uploads a local file by reading all of it into 32 KiB chunk messages in the constructor, then
 * sending them one at a time. onEnter sends the first chunk and blocks the calling thread in
 * awaitResponse; each NoopRequest from the device then sends the next chunk and restarts the
 * timer. When the queue is empty, or any other message arrives, finish returns the protocol to
 * idle, completes the progress subtask and wakes the caller. cancel only empties the queue, so the
 * next reply ends the transfer.
 */
package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rpm.ftp.FtpSession;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class FileTransferProtocol$UploadState extends ProtocolState implements Cancellable {

    private FileTransferProtocol protocol;
    private FtpSession listener;
    private List<FileChunkRequest> chunks;
    Message response;

    /**
     * Reads the whole file into 32 KiB chunks ready to be sent.
     */
    public FileTransferProtocol$UploadState(FileTransferProtocol protocol,
            FtpSession listener, File file) throws IOException {
        this.protocol = protocol;
        this.listener = listener;

        FileInputStream fis = new FileInputStream(file);

        // For a 70000-byte file: 70000 / 32768 = 2 full chunks, and 70000 % 32768 = 4464 bytes are
        // left over, giving three chunks; an empty file gives none.
        int chunkCount = (int) file.length() / (32 * 1024);
        int lastChunk = (int) file.length() % (32 * 1024);
        chunks = new ArrayList<FileChunkRequest>(chunkCount +
                ((lastChunk == 0) ? 0 : 1));
        // Read the full-size chunks
        for (int i = 0; i < chunkCount; i++) {
            chunks.add(readChunk(fis, 32 * 1024));
        }
        if (lastChunk > 0) {
            chunks.add(readChunk(fis, lastChunk));
        }
        this.listener.startSubtask(chunks.size(), file.getAbsolutePath());
        fis.close();
    }

    @Override
    public final void onEnter(Message sr) {
        if (!chunks.isEmpty()) {
            sendNextChunk();
            protocol.awaitResponse();
        } else {
            // An empty file sends nothing and returns to idle at once.
            finish();
        }
    }

    @Override
    public final void onMessage(Message sr) {
        response = sr;
        if (sr instanceof NoopRequest && !chunks.isEmpty()) {
            protocol.startTimeout();
            sendNextChunk();
        } else {
            finish();
        }
    }

    public final void cancel() {
        // Delete the chunks.
        chunks.clear();
    }

    private void finish() {
        protocol.changeState(protocol.idleState, null);
        listener.completeSubtask();
        protocol.releaseWait();
    }

    private void sendNextChunk() {
        FileChunkRequest chunk = chunks.remove(0);
        protocol.connection.send(chunk);
        listener.advance();
    }

    private static FileChunkRequest readChunk(InputStream is, int chunkSize)
            throws IOException {
        FileChunkRequest msg = new FileChunkRequest();
        byte[] chunk = new byte[chunkSize];
        is.read(chunk);
        msg.setData(chunk);
        return msg;
    }

}
