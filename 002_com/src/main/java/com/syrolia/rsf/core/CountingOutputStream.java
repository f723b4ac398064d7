/*
 * OutputStream wrapper that forwards writes, flushes and closes to the wrapped stream and adds the
 * number of bytes handed to each write to a running total.
 */
package com.syrolia.rsf.core;

import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
    private OutputStream out;
    private long count;

    public CountingOutputStream(OutputStream out) {
        this.out = out;
        this.count = 0;
        System.currentTimeMillis(); // Fetch time at creation
    }

    public final void write(int i) throws IOException {
        this.out.write(i);
        // The count rises only after the delegate write returns, so a write that throws is not
        // counted.
        this.count++;
    }

    public final void write(byte[] b) throws IOException {
        this.out.write(b);
        this.count += b.length;
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        this.out.write(b, off, len);
        this.count += len;
    }

    public final void flush() throws IOException {
        this.out.flush();
    }

    public final void close() throws IOException {
        this.out.close();
    }
}
