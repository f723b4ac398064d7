package com.syrolia.rpm.screenaccess.codec;

/**
 * Raw 24-bit RGB pixel reader.
 */
public final class Rgb888Reader extends PixelReader {
    
    @Override
    public final int readPixel() {
        return readNibbles(6);
    }
}
