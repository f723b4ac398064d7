/*
 * Adapts a DataChannel into an OutputStream by collecting written bytes in a fixed 8176-byte array
 * and handing the channel the whole array each time it fills. Both write methods send a block as
 * soon as the array is full, while flush sends whatever partial block remains; bytes short of a
 * full block stay unsent until flush. After close, write and flush throw EOFException.
 */
package com.syrolia.rsf.client.service;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Supports outgoing data using an underlying DataChannel. Buffers the data and
 * writes it out in blocks of 8176 bytes.
 *
 */
public final class ChannelOutputStream extends OutputStream {
    private final DataChannel channel;
    private byte[] buffer;
    private int count = 0;
    
    private boolean closed = false;

    public ChannelOutputStream(DataChannel channel, int maxDataSize) {
        this.channel = channel;
        this.buffer = new byte[8176];
    }

    @Override
    public final void write(int b) throws IOException {
        ensureOpen();
        this.buffer[this.count++] = (byte) b;

        if (count >= this.buffer.length) {
            this.channel.write(this.buffer, this.buffer.length);
            this.count = 0;
        }
    }

    @Override
    public final void write(byte[] data, int offset, int len) throws IOException {
        ensureOpen();
        int source_pos = offset;
        int length = len;

        while (length > 0) {
            // sz is the free space left in the array. For example, 5000 bytes with 6000 buffered
            // copy 2176, send the full block, then loop to copy the other 2824.
            int sz = this.buffer.length - count;

            if (length > sz) {
                System.arraycopy(data, source_pos, this.buffer, count, sz);
                count += sz;
            } else {
                sz = length;
                System.arraycopy(data, source_pos, this.buffer, count, sz);
                count += sz;
            }

            if (count >= this.buffer.length) {
                this.channel.write(this.buffer, this.buffer.length);
                count = 0;
            }

            length -= sz;
            source_pos += sz;
        }
    }

    @Override
    public final void flush() throws IOException {
        ensureOpen();
        if (this.count > 0) {
            // Only the filled part is passed as the length.
            this.channel.write(this.buffer, this.count);
            this.count = 0;
        }
    }

    @Override
    public final void close() {
        closed = true;
    }
    
    private void ensureOpen() throws EOFException {
        if (this.closed) {
            throw new EOFException();
        }
    }
}
