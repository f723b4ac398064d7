package com.syrolia.rsf.connectivity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream implementation for pipes.
 */

final class PipeOutputStream extends OutputStream
{
    /**
     * Byte buffer for delayed writes.
     */

    private byte[] buffer;

    /**
     * Current count of bytes in the buffer.
     */

    private int count = 0;

    /**
     * Pipe handle structure.
     */

    private PipeHandle pipe;

    /**
     * Constructor.
     *
     * @param aPipe pipe handle
     */

    PipeOutputStream(final PipeHandle aPipe)
    {
        pipe = aPipe;
        buffer = new byte[16384];
    }

    /**
     * Flush out any buffered data written to the stream.
     *
     * @throws IOException if the write fails
     * @see java.io.OutputStream#write(byte[],int,int)
     */

    public final void flush()
        throws IOException
    {
        synchronized(pipe)
        {
            // Locks on the shared PipeHandle, the same lock PipeInputStream holds while reading.
            PipeWin32.write(pipe.writeHandle, buffer, count);
        }

        // Cleared only after the write returns, so a failed write keeps the bytes buffered.
        count = 0;
    }

    /**
     * Writes single byte.
     *
     * @param b byte to write
     */

    public final void write(final int b)
        throws IOException
    {
        buffer[count++] = (byte)(0xFF & b);

        // Single-byte writes flush by themselves once 16384 bytes are buffered.
        if(count >= buffer.length)
        {
            flush();
        }
    }

    /**
     * Writes bytes to the pipe buffer, flushing it whenever it becomes full.
     *
     * @param b array of bytes to write
     * @param off offset
     * @param len amount to write
     * @throws IOException if a flush fails
     */

    public final void write(final byte[] b, final int off, final int len)
        throws IOException
    {
        // Bulk writes buffer as much as fits and flush a full buffer. The rest reaches the
        // pipe on flush() or when a later write fills the buffer.
        for(int done = 0; done < len;)
        {
            final int chunk = Math.min(len - done, buffer.length - count);
            System.arraycopy(b, off + done, buffer, count, chunk);
            count += chunk;
            done += chunk;
            if(count >= buffer.length)
            {
                flush();
            }
        }
    }
}
