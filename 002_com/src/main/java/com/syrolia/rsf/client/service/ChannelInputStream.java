/*
 * Adapts a DataChannel, which yields whole byte blocks, into an InputStream by holding the latest
 * block and a read position into it. Both read methods consume from the held block and call
 * fillBuffer to swap in the channel's next block once it is used up. available reports the bytes
 * left in the block and throws EOFException after close, so every read after close fails that way.
 */
package com.syrolia.rsf.client.service;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Supports incoming data using an underlying DataChannel.
 *
 */
public final class ChannelInputStream extends InputStream {
    private final DataChannel source;
    /**
     * Starts empty so the first read goes straight to the channel.
     */
    private byte[] buffer = new byte[0];
    private int position = 0;
    private boolean closed = false;

    public ChannelInputStream(DataChannel channel) {
        this.source = channel;
    }

    @Override
    public final int read() throws IOException {
        // When the current block is used up, this blocks until the channel delivers the next
        // non-empty block.
        while (available() == 0) {
            fillBuffer();
        }

        // The mask maps the signed byte to 0..255, so a stored -1 comes back as 255 and never
        // looks like end of stream.
        return this.buffer[this.position++] & 255;
    }

    @Override
    public final int read(byte[] data, int offset, int len) throws IOException {
        int size;
        
        // The bulk read refills at most once and returns no more than the block holds, so asking
        // for 100 bytes with 30 left returns 30.
        if ((size = this.available()) == 0) {
            size = this.fillBuffer();
        }

        if (len > size) {
            len = size;
        }

        System.arraycopy(this.buffer, this.position, data, offset, len);
        this.position += len;
        
        return len;
    }

    @Override
    public final int available() throws EOFException {
        if (this.closed) {
            throw new EOFException();
        }

        return this.buffer.length - this.position;
    }

    @Override
    public final void close() {
        this.closed = true;
    }

    /**
     * Callers only refill when available() is zero, because the new block replaces the old one
     * outright.
     */
    private int fillBuffer() throws IOException {
        this.buffer = this.source.read();
        this.position = 0;
        
        return this.buffer.length;
    }
}
