package com.syrolia.rpm.screenaccess.codec;

/**
 * Reads a decompressed frame as a stream of 4-bit nibbles, most significant
 * nibble of each byte first. Subclasses turn nibbles into RGB pixels.
 */
public abstract class PixelReader {
    private byte[] input;
    private int nibble;

    public final void setInput(byte[] input) {
        this.input = input;
        nibble = 0;
    }

    /**
     * Returns the next <code>n</code> nibbles as one value, the first nibble
     * highest.
     */
    public final int readNibbles(int n) {
        int value = 0;
        for (; n > 0; n--, nibble++) {
            int b = input[nibble >> 1];
            value = (value << 4) | (((nibble & 1) == 0 ? b >> 4 : b) & 0x0F);
        }
        return value;
    }

    public abstract int readPixel();
}
