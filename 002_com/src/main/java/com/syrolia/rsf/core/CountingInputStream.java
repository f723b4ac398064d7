/*
 * InputStream wrapper that forwards every call to the wrapped stream and keeps a running total of
 * the bytes returned by the read methods. Skipped bytes are not added, and mark, reset, available
 * and close pass straight through.
 */
package com.syrolia.rsf.core;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends InputStream {
    private InputStream in;
    private long count;

    public CountingInputStream(InputStream in) {
        this.in = in;
        this.count = 0;
        System.currentTimeMillis(); // Fetch time at creation
    }

    public final int read() throws IOException {
        int i = this.in.read();
        // Only data bytes are counted; the end-of-stream value -1 adds nothing.
        if (i != -1) {
            this.count++;
        }
        return i;
    }

    public final int read(byte[] b) throws IOException {
        int i = this.in.read(b);
        // A read that returns 4 adds 4 to the total, while end of stream, -1, leaves it unchanged.
        if (i != -1) {
            this.count += i;
        }
        return i;
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        int i = this.in.read(b, off, len);
        if (i != -1) {
            this.count += i;
        }
        return i;
    }

    public final long skip(long n) throws IOException {
        return this.in.skip(n);
    }

    public final int available() throws IOException {
        return this.in.available();
    }

    public final void close() throws IOException {
        this.in.close();
    }

    public final synchronized void mark(int readLimit) {
        this.in.mark(readLimit);
    }

    public final synchronized void reset() throws IOException {
        this.in.reset();
    }

    public final boolean markSupported() {
        return this.in.markSupported();
    }
}
