package com.syrolia.rsf.connectivity;

import java.io.IOException;

/**
 * This class exports utility functions giving Win32 named pipe communication
 * support to the RSF server. To use this class, the native library "win32pipes"
 * must be available on the system library path.
 */
class PipeWin32 {
    /**
     * Creates a named pipe instance, and accepts an incoming connection.
     * @param pipename name of the pipe 
     * @param bufsize size of input and output buffers
     * @return handle of the accepted pipe, or -1 if an error occurs
     */
    private native static int nativeAccept(String pipename, int bufsize);
    
    /**
     * Closes a handle to a Win32 pipe instance.
     * @param handle handle to the pipe instance
     */
    private native static void nativeClose(int handle);
    
    /**
     * Reads bytes from a Win32 pipe.
     * @param handle handle to the pipe instance
     * @param maxbytes maximum number of bytes to read before returning
     * @return buffer with bytes read, or <code>null</code> if reading failed
     */
    private native static byte[] nativeRead(int handle, int maxbytes);
    
    /**
     * Writes bytes to a Win32 pipe.
     * @param handle handle to the pipe instance
     * @param buffer buffer with bytes to write
     * @param length number of valid data bytes in the buffer
     * @return error code (0=data written)
     */
    private native static int nativeWrite(int handle, byte[] buffer, int length);
    
    /**
     * Creates a duplicate handle to a Win32 I/O object. The duplicate handle can be
     * used for read operations when the original handle is used for write ops,
     * and vice versa.
     * @param handle handle to the I/O object
     * @return new handle to the I/O object
     */
    private native static int nativeDuplicate(int handle);

    /**
     * Returns the number of bytes available for input from the pipe.
     * @param handle handle to the pipe instance
     * @return number of bytes available for input
     */
    private native static int nativeAvailable(int handle);
    
    // Class methods -------------------------------------------------------
    
    /**
     * Checks availability of Win32 native pipe I/O methods. The method
     * returns 'true' if the native methods can be used on this system.
     * @return <code>true</code> if the native I/O methods are available
     */
    static boolean isSupported() {
        try {
            // Loading the library binds the native methods; if loading fails, any call to them
            // would throw UnsatisfiedLinkError.
            System.loadLibrary("win32pipes");
        } catch (UnsatisfiedLinkError error) {
            // Only a missing or unloadable library is turned into false; other errors still
            // propagate.
            return false;
        }
        return true;
    }

    private PipeWin32() {
        // utility class, no instances allowed
    }
    
    /**
     * Blocks until an incoming named pipe connection is detected on the
     * server pipe. Upon successful connection between the pipe and
     * an incoming client, the native pipe handle representing the connection
     * is returned.
     * @return the pipe connection handle
     * @throws IOException if the accept fails at a Win32 level
     */
    static int acceptPipe() throws IOException {
        int handle;

        // Accept connection on a Win32 pipe
        if ((handle = nativeAccept("\\\\.\\pipe\\SD_RsfServerPipe", 0x4000)) == -1) {
            // -1 is the only failure value checked; any other value is returned as a handle.
            throw new IOException("Failed to create/accept Win32 named pipe " +
            "\"\\\\.\\pipe\\SD_RsfServerPipe\"");
        }
        return handle;
    }
    
    /**
     * Reads data from a Win32 I/O object represented by a handle.
     * @param handle handle to the I/O object to read from
     * @param maxbytes maximum number of bytes to read before returning
     * @return buffer with data read
     * @throws IOException if an error occurs
     */
    static byte[] readPipe(int handle, int maxbytes) throws IOException {
        byte[] buffer;

        // A null buffer is the native failure signal; an empty array is returned unchanged.
        if ((buffer = nativeRead(handle, maxbytes)) != null) {
            return buffer;
        }
        throw new IOException("Failed reading from Win32 named pipe");
    }

    /**
     * Writes data from the start of a buffer to a Win32 I/O object
     * represented by a handle.
     * @param handle handle to the I/O object to write to
     * @param buffer buffer with valid data to write
     * @param length length of data in the buffer
     * @throws IOException if an error occurs
     */
    static void writePipe(int handle, byte[] buffer, int length) throws IOException {
        int result;

        // Write data to the pipe
        if ((result = nativeWrite(handle, buffer, length)) != 0) {
            throw new IOException("Failed writing to Win32 named pipe. Win32 " +
                    "error code " + result);
        }
    }
    
    /**
     * Returns the number of bytes available for input from the pipe.
     * @param handle handle to the pipe instance
     * @return number of bytes available for input
     */
    static int availableBytes(int handle) {
        // Returns zero when no data is waiting; PipeInputStream polls on this before it reads, so
        // readPipe is only called when data is present.
        return nativeAvailable(handle);
    }

    /**
     * Closes a handle to a Win32 I/O object.
     * @param handle handle to the I/O object
     */
    static void closePipe(int handle) {
        // Callers reset their stored handle to -1 after closing, so the handle is not reused.
        nativeClose(handle);
    } 
    
    /**
     * Creates a duplicate handle to a Win32 I/O object. The duplicate handle can be
     * used for read operations when the original handle is used for write ops,
     * and vice versa.
     * @param handle handle to the I/O object
     * @return new handle to the I/O object
     */
    static int duplicatePipe(int handle) {
        // Lets one handle serve reads and the other writes, so each direction can use its own
        // handle.
        return nativeDuplicate(handle);
    }
}
