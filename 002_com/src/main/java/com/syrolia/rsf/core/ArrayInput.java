/*
 * An InputStream over a whole byte array that reads from a cursor advancing from zero to the array
 * length, keeping the caller's array rather than a copy; close does nothing.
 */
package com.syrolia.rsf.core;

import java.io.InputStream;

// Byte array input stream
public final class ArrayInput extends InputStream {

    private byte[] buffer;
    private int pos;
    private int limit;

    public ArrayInput(byte[] buffer) {
        this.buffer = buffer;
        pos = 0;
        limit = buffer.length;
    }

    public final int read() {
        if (pos < limit)
            return buffer[pos++] & 0xff;
        else
            return -1; // EOF
    }

    public final int read(byte[] output, int outputOffset, int length) {
        if (pos >= limit)
            return -1;

        int actual = length;
        // Clamps to the bytes left: with pos 8, limit 10 and length 5, it copies 2 bytes and
        // returns 2.
        if (pos + actual > limit)
            actual = limit - pos;
        if (actual <= 0)
            return 0;

        System.arraycopy(buffer, pos, output, outputOffset, actual);
        pos += actual;
        return actual;
    }

    public final long skip(long n) {
        if (pos + n > limit)
            n = limit - pos;
        // A negative request leaves pos unchanged and reports zero skipped.
        if (n < 0)
            return 0;
        pos += (int)n;
        return n;
    }

    public final void close() {
    }
}
