package com.syrolia.rsf.connectivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Structure for keeping native pipe handles and fake input and output
 * streams together. Gets around not being able to derive streams
 * from specific native handles.
 */

final class PipeHandle
{
    /**
     * Pipe plain native handles.
     */

    int readHandle;

    /**
     * Pipe plain native handles.
     */

    int writeHandle;

    /**
     * Associated fake Input stream.
     */

    private PipeInputStream input;

    /**
     * Associated fake output stream.
     */

    private PipeOutputStream output;

    /**
     * Constrructor.
     *
     * @param aReadHandle read handle
     */

    PipeHandle(final int aReadHandle)
    {
        readHandle = aReadHandle;
        // The write handle is derived from the read handle, so one native pipe backs both streams.
        writeHandle = PipeWin32.getWriteHandle(readHandle);
        // Both streams lock on this object, so reads and writes on the native handles never
        // overlap.
        input = new PipeInputStream(this);
        output = new PipeOutputStream(this);
    }

    /**
     * Closes pipe and associated streams.
     */

    final void close()
    {
        try
        {
            input.close();
        }
        catch(IOException s){}

        try
        {
            output.close();
        }
        catch(IOException s){}

        // The native handles are closed whatever happened to the streams. Errors from closing the
        // streams are ignored.
        PipeWin32.close(readHandle);
        PipeWin32.close(writeHandle);
        // -1 marks both handles as closed.
        readHandle = -1;
        writeHandle = -1;
    }

    /**
     * Input stream associated with the pipe.
     *
     * @return InputStream
     */

    final InputStream getInputStream()
    {
        return input;
    }

    /**
     * Output stream associated with the pipe.

     * @return OutputStream
     */

    final OutputStream getOutputStream()
    {
        return output;
    }
}
