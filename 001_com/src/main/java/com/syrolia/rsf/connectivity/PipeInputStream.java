package com.syrolia.rsf.connectivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fake input stream implementation for Win32 pipes.
 */

final class PipeInputStream extends InputStream
{
    /**
     * Read buffer. One huge, quickly expired buffer.
     */

    private byte[] buffer = new byte[0];

    /**
     * Current position in the current buffer.
     */

    private int position = 0;

    /**
     * Win32pipes internal handle.
     */

    private PipeHandle pipe;

    /**
     * Constructor.
     *
     * @param aPipe pipe handle
     */

    PipeInputStream(final PipeHandle aPipe)
    {
        pipe = aPipe;
    }

    /**
     * Reads single char from the pipe.
     *
     * @return byte read
     * @throws IOException if the read fails
     */

    public final int read()
        throws IOException
    {
        int b = -1;
        
        if(fillBuffer())
        {
            // Masked to 0..255 so a 0xFF byte is not mistaken for -1, the end of stream.
            b = 0xFF & buffer[position++];
        }

        return b;
    }

    /**
     * Fills byte buffer with data.
     *
     * @param aArray byte array to fill
     * @param aOff offset to start on
     * @param aLen length to fill
     * @return bytes read
     * @throws IOException if the read fails
     * @see java.io.InputStream#read(byte[],int,int)
     */

    public final int read(final byte[] aArray, final int aOff,
                          final int aLen)
        throws IOException
    {
        int b = -1;

        if(fillBuffer())
        {
            // Returns at most what is left from one native read. With 100 bytes left and aLen 512,
            // 100 is returned.
            int l = buffer.length-position;

            b = (aLen > l) ? l : aLen;
            System.arraycopy(buffer, position, aArray, aOff, b);
            position += b;
        }

        // -1 only when the calling thread was interrupted before data arrived.
        return b;
    }

    /**
     * Return available bytes
     *
     * @return the number of bytes
     * @see java.io.InputStream#available()
     */

    public final int available()
    {
        return buffer.length-position;
    }

    /**
     * Makes sure that there is something in the buffer,
     * and returns true when it is.
     *
     * @return boolean
     */

    private boolean fillBuffer()
        throws IOException
    {
        // Refills only after every buffered byte has been consumed.
        if(position < buffer.length)
        {
            return true;
        }

        while(!Thread.currentThread().isInterrupted())
        {
            // Holds the pipe lock for both the check and the read, the same lock
            // PipeOutputStream.flush uses.
            synchronized(pipe)
            {
                int bytes = PipeWin32.available(pipe.readHandle);

                if(bytes > 0)
                {
                    buffer = PipeWin32.read(pipe.readHandle, bytes);
                    position = 0;
                    return true;
                }
            }

            try
            {
                // Polls every 2 ms while no data is available, instead of blocking in a native
                // read.
                Thread.sleep(2);  // Wait 2 ms
            }
            catch(InterruptedException interruptedexception) { Thread.currentThread().interrupt(); }
        }

        return false;
    }
}
