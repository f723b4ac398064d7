package com.syrolia.rpm.ftp.protocol;

import com.syrolia.log.Log;
import com.syrolia.rpm.ftp.FtpSession;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * Writes the chunks of a remote file to a local file, acknowledging each one with a no-op so that
 * the device sends the next. The output stream is opened in the constructor, so every exit path
 * has to close it.
 */
class FileTransferProtocol$DownloadState extends ProtocolState implements Cancellable {

    private FileTransferProtocol protocol;
    private File file;
    private FileOutputStream outputStream;
    Message response;
    private FtpSession listener;
    /**
     * The error of a chunk that could not be written, thrown by download() once the state ends.
     */
    IOException error;

    FileTransferProtocol$DownloadState(FileTransferProtocol protocol,
            FtpSession listener, File localFile) throws IOException {
        this.protocol = protocol;
        this.listener = listener;
        file = localFile;
        // canWrite() is false for a file that does not exist yet, so the local file must already
        // exist and be writable before a download can start.
        if (!file.canWrite()) {
            throw new IOException(MessageFormat.format(Messages.getString(
                    "protocol.readonly"), localFile));
        }
        // Opening the stream truncates the existing file, even if the transfer later fails.
        outputStream = new FileOutputStream(file);
    }

    @Override
    public final void onEnter(Message sr) {
        // Saved so that download() can check the last message for an error after the wait is
        // released.
        response = sr;
        if (sr instanceof ReadChunkRequest) {
            ReadChunkRequest chunk = (ReadChunkRequest) sr;
            // The progress total is taken from the first chunk's block count.
            listener.startSubtask(chunk.getBlockCount(), file.toString());
            writeChunk(chunk);
            // A chunk that could not be written has already ended the transfer.
            if (error != null) {
                return;
            }
            // Chunks are numbered up to the block count. If the first chunk is also the last one,
            // there is nothing more to wait for.
            if (chunk.getBlockIndex() < chunk.getBlockCount()) {
                protocol.timedOut = false;
                // Blocks the calling thread until abort(), cancel() or the timeout releases it.
                protocol.awaitResponse();
            } else if (assertionsDisabled
                    || chunk.getBlockIndex() <= chunk.getBlockCount()) {
                abort();
            } else {
                throw new AssertionError("ReadFile Index is >= Total");
            }
        }
    }

    @Override
    public final void onMessage(Message sr) {
        response = sr;
        if (sr instanceof ReadChunkRequest) {
            ReadChunkRequest chunk = (ReadChunkRequest) sr;
            writeChunk(chunk);
            // Only an index exactly equal to the count ends the transfer; any other index keeps
            // the state waiting. A chunk that could not be written has ended it already.
            if (error == null && chunk.getBlockIndex() == chunk.getBlockCount()) {
                abort();
            }
        } else {
            // Got an error or something went wrong
            abort();
        }
    }

    private void closeStream() {
        try {
            outputStream.close();
        } catch (IOException e) {
            // Ignored: the stream is no longer needed.
        }
    }

    /**
     * The chunk is acknowledged and the timer restarted. When the write fails, the error is kept
     * for download(), the device is told to stop sending and the transfer ends.
     */
    private void writeChunk(ReadChunkRequest chunk) {
        try {
            listener.advance();
            outputStream.write(chunk.getData());
        } catch (IOException e) {
            error = e;
            protocol.connection.send(new CancelRequest());
            abort();
            return;
        }
        protocol.startTimeout();
        protocol.connection.send(new NoopRequest());
    }

    /**
     * Ends the transfer, whether it succeeded or failed. The stream is closed before idle is
     * entered and the waiting caller is released, so the caller sees a complete file.
     */
    private void abort() {
        listener.completeSubtask();
        closeStream();
        protocol.changeState(protocol.idleState, null);
        protocol.releaseWait();
    }

    /**
     * The partially written file is deleted. If deletion fails, only a warning is logged and
     * cancellation still completes.
     */
    public final void cancel() {
        closeStream();
        // Delete the file.
        boolean fileDeleted = file.delete();
        if (!fileDeleted) {
            Log.warn("File " + file + " couldn't be deleted");
        }
        listener.completeSubtask();
        protocol.changeState(protocol.idleState, null);
        protocol.releaseWait();
    }

    /**
     * Read once, when the class is initialised, using the assertion status of the enclosing
     * protocol class.
     */
    private static boolean assertionsDisabled = !FileTransferProtocol.class.desiredAssertionStatus();

}
