package com.syrolia.rpm.screenaccess.codec;

/**
 * 4-bit grayscale pixel reader.
 */
public final class Gray4Reader extends PixelReader {
    
    @Override
    public final int readPixel() {
        int val = readNibbles(1);
        val = (val << 4) | 7;
        return (val << 16) | (val << 8) | val;
    }
}
