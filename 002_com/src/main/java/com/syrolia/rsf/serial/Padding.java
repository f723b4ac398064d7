package com.syrolia.rsf.serial;

/**
 * Zero bytes that align a string in a service PDU to a 4-byte boundary.
 */
public final class Padding {

    public static final byte[] padBytes = new byte[4];

    private Padding() {
    }

    public static int paddingLength(int length) {
        // The outer % 4 turns a full pad of 4 into 0: 5 gives 3, 8 gives 0.
        return (4 - length % 4) % 4;
    }
}
