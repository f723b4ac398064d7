/*
 * Status codes returned by Decompressor.decompress: zero for success, negative for each failure.
 */
package com.syrolia.rpm.screenaccess.codec;

/**
 * Decompression result codes.
 */
public final class DecodeStatus {
    static int OK = 0;
    static int ERROR = -1;
    static int OVERRUN = -4;
    static int BAD_OFFSET = -6;
    static int UNDERRUN = -8;
}
