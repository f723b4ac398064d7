package com.syrolia.rsf.connectivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream class for Win32 named pipes.
 * <p>This class is a direct subclass of the InputStream abstract class. Instances of this class
 * are used as input streams internally by the PipeEndpoint class.
 */
final class PipeInputStream extends InputStream {
    /**
     * Holds the last block read from the pipe; data is consumed from position up to its length.
     */
    private byte[] buffer;
    private int position;
    private PipeEndpoint pipe;


    /**
     * Constructs a new instance of the PipeInputStream class.
     * @param newParent the PipeEndpoint object to read data from when
     * the user is reading from the stream.
     */
    PipeInputStream(PipeEndpoint newParent) {
        super();
        this.buffer = new byte[0];
        this.position = 0;
        this.pipe = newParent;
    }
  
    /**
     * Reads a byte from the pipe.
     */
    @Override
    public final int read() throws IOException {
        if (fillBuffer()) {
            // The mask turns the signed byte into the 0 to 255 range that InputStream requires.
            return this.buffer[position++] & 0xFF;
        }
        return -1;
    }

    /**
     * Reads some data from the pipe.
     */
    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        int available, bytesread;

        if (fillBuffer()) {
            available = buffer.length - position;
            // Returns at most what is buffered now, so a read can return fewer bytes than len.
            bytesread = (len > available) ? available : len;
            System.arraycopy(buffer, position, b, off, bytesread);
            position += bytesread;
            return bytesread;
        }
    return -1;
    }

    /**
     * Returns the number of bytes available for input.
     * @return number of available bytes in the input buffer.
     */
    @Override
    public final int available() {
        // Counts only buffered bytes and never queries the pipe.
        return buffer.length - position;
    }

    // Polls the pipe until data arrives or the thread is interrupted.
    private boolean fillBuffer() throws IOException {
        int size;

        // Reads from the pipe only after the buffer is used up.
        if (position < buffer.length) {
            return true;
        }

        while (!Thread.currentThread().isInterrupted()) {
            // Locks the endpoint so the check, the read and writes through the same handles do not
            // interleave.
            synchronized (pipe) {
                if ((size = PipeWin32.availableBytes(pipe.handle)) > 0) {
                    buffer = PipeWin32.readPipe(pipe.handle, size);
                    position = 0;
                    return true;
                }
            }
            
            try {
                // Polls every 2 ms because the read does not block. An interrupt sets the flag
                // again, so the loop sees it.
                Thread.sleep(2);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
        
        // End of stream is reported only when the reading thread is interrupted, not when the pipe
        // closes.
        return false;
    }
}
