package com.syrolia.rsf.connectivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encapsulates a full-duplex endpoint for protocol communication over a Win32 named pipe.
 * <p>Two handles are maintained simultaneously at all times, one for reading data
 * and one for writing data. These handles are registered at endpoint constructor
 * time, and they are closed when the endpoint object is explicitly closed.
 * <p>Client side input and output is abstracted by the PipeInputStream and 
 * PipeOutputStream classes, which are each registered in the PipeEndpoint
 * at creation time. Use <code>getInput()</code> and <code>getOutput()</code>
 * to obtain these stream objects.
 */
final class PipeEndpoint {
    private PipeInputStream input;
    private PipeOutputStream output;
    /**
     * Read handle, also used for the available-bytes polls. It is set to -1 after closeHandles.
     */
    int handle;
    /**
     * Write handle, used only by PipeOutputStream.flush.
     */
    int duplicateHandle;

 
    /**
     * Constructs a new endpoint from a given handle.
     * <p>A duplicate of the handle is obtained and used for writing, while the
     * given handle is used for reading. Instances of the PipeInputStream and
     * PipeOutputStream classes are created and registered to this endpoint.
     * @param handle a Win32 native pipe handle.
     */
    PipeEndpoint(int handle) {
        this.handle = handle;
        // The duplicate is made before the streams exist, so both handles are valid as soon as
        // they can be used.
        this.duplicateHandle = PipeWin32.duplicatePipe(handle);
        this.input = new PipeInputStream(this);
        this.output = new PipeOutputStream(this);
    }
   
    /**
     * Closes and releases Win32 native pipe handles.
     * @see #handle
     */
    final void closeHandles() {
        try {
            // Streams are closed before the handles, so a flush on close still has a valid handle.
            input.close();
        } catch (IOException ex) {
        }
        
        try {
            output.close();
        } catch (IOException ex) {
        }
        
        // Close Win32 level I/O handles
        PipeWin32.closePipe(handle);
        PipeWin32.closePipe(duplicateHandle);
        // -1 matches the failure value of nativeAccept, marking the endpoint as closed.
        handle = -1;
        duplicateHandle = -1;
    }

    /**
     * Returns the PipeInputStream of this endpoint.
     * @return the input stream reading from the internal pipe handle
     */
    final InputStream getInput() {
        return this.input;
    }   

    /**
     * Returns the PipeOutputStream of this endpoint.
     * @return the output stream writing to the duplicate pipe handle
     */
    final OutputStream getOutput() {
        return this.output;
    }
}
