package com.syrolia.rpm.screenaccess.codec;

/**
 * Run-length encoding decoder.
 */
public final class RunLengthDecoder {
    
    private RunLengthDecoder() {
    }
    
    // Each header carries a 14-bit count; its top two bits select skip, literal pixels
    // or a repeated pixel, and both bits set end the frame.
    public static boolean decode(PixelReader reader, int[] output) {
        int pos = 0;
        int header;
        int rep;
        boolean changed = false;
        // Below 0x4000 repeats one pixel, e.g. header 0x0005 writes the next pixel five times.
        while (((header = reader.readNibbles(4)) & 0xC000) != 0xC000) {
            rep = header & 0x3FFF;
            // A run passing the end of output stops decoding; pixels already written stay.
            if (rep > output.length - pos) {
                return changed;
            }
            if ((header & 0x8000) == 0x8000) {
                pos += rep;
                continue;
            } else if ((header & 0x4000) == 0x4000) {
                int val;
                for (; rep > 0; --rep) {
                    val = reader.readPixel();
                    // Alpha is forced opaque on every written pixel.
                    output[pos++] = 0xFF000000 | val;
                }
                // changed becomes true for any literal or repeat run, even one with a count of 0.
                changed = true;
                continue;
            } else {
                int val = reader.readPixel();
                val = 0xFF000000 | val;
                for (; rep > 0; --rep) {
                    output[pos++] = val;
                }
                changed = true;
            }
        }
        return changed;
    }
}
