package com.syrolia.rsf.connectivity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream class for Win32 named pipes.
 * <p>This subclass of the OutputStream abstract class is used internally
 * by the PipeEndpoint class, so the user does not need to create any instances
 * of this class directly. Users should instantiate objects of the PipeEndpoint class
 * instead, which will automatically create and register an output stream using
 * this class.
 * @see java.io.OutputStream
 * @see PipeEndpoint
 */
final class PipeOutputStream extends OutputStream {
    private byte[] buffer;
    private int count;
    private PipeEndpoint pipe;

    /**
     * Constructs a new instance of the PipeOutputStream class.
     * @param newParent the PipeEndpoint object to write data to when the user
     * invokes <code>flush</code>.
     */
    PipeOutputStream(PipeEndpoint newParent) {
        super();
        this.count = 0;
        this.pipe = newParent;
        // 0x4000 matches the buffer size the pipe is created with, so one flush fits the pipe
        // buffer.
        this.buffer = new byte[0x4000];
    } 

    /** 
     * Writes the buffered data to the pipe and empties the buffer.
     * @throws IOException If the flush operation fails
     */
    @Override
	public final void flush() throws IOException {
        // Shares the endpoint lock with PipeInputStream, so the write does not overlap a pipe
        // read.
        synchronized (pipe) {
            PipeWin32.writePipe(pipe.duplicateHandle, buffer, count);
        }
        // The buffer is reset only after a successful write; on failure the data stays for a
        // retry.
        count = 0;
	}

    /**
     * Stores a byte of data in the pipe output buffer.
     * @param b the byte value to write
     * @throws IOException if flush() fails when trying to write.
     */
    @Override
    public final void write(int b) throws IOException {
        this.buffer[count++] = (byte) b;
        if (count >= buffer.length) {
            this.flush();
        }
    }
    
    /**
     * Stores n bytes of data in the pipe output buffer, flushing it
     * whenever it becomes full.
     * @param b the byte value to write
     * @param off the start offset in the data
     * @param len the number of bytes to write
     * @throws IOException if flush() fails when trying to write.
     */
    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            // Copies as much as fits. For example, with 0x3F00 bytes buffered and 0x200 to write,
            // 0x100 fill the buffer, it is flushed, and the other 0x100 remain buffered.
            int chunk = Math.min(len, buffer.length - count);
            System.arraycopy(b, off, buffer, count, chunk);
            count += chunk;
            off += chunk;
            len -= chunk;
            if (count >= buffer.length) {
                this.flush();
            }
        }
    }
}
