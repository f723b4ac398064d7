package com.syrolia.rsf.client.service;

import java.io.IOException;

/**
 * Defines the interface for reading and writing the raw data as byte arrays.
 *
 */
public interface DataChannel {
    /**
    * Reads an array of bytes from the data stream.
    * 
    * @return Returns the array of bytes read.
    * @exception IOException If there is an error while reading the data.
    */
    public byte[] read() throws IOException;

    /**
    * Writes an array of bytes to the data stream.
    * 
    * @param data The byte array to write out.
    * @param len The number of bytes from the array to write out.
    * @exception IOException If there is an error writing the data.
    */
    public void write(byte[] data, int len) throws IOException;
}
