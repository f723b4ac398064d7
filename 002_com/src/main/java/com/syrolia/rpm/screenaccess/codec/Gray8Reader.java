package com.syrolia.rpm.screenaccess.codec;

/**
 * 8-bit grayscale pixel reader.
 */
public final class Gray8Reader extends PixelReader {
    
    @Override
    public final int readPixel() {
        int val = readNibbles(2);
        return (val << 16) | (val << 8) | val;
    }
}
