package com.syrolia.rsf.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message that can be written to and read from a data stream.
 * 
 */
public interface Message {

    /**
     * Writes the contents of this message to the output stream
     * <code>out</code>.
     * 
     * @param out
     *            Output stream to write data on.
     * @throws IOException
     *             If error during write operation.
     */
    void write(DataOutputStream out) throws IOException;
    
    /**
     * Reads the contents of this message from the input stream
     * <code>in</code>.
     * 
     * @param in Input stream to read data from.
     * @throws IOException If error during read operation.
     */
    void read(DataInputStream in) throws IOException;
}
