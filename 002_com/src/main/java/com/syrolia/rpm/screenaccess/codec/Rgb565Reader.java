/*
 * Expands a 16-bit readNibbles(4) value from 5-6-5 channels to 24-bit RGB, shifting each up and
 * filling the low bits with ones; 0xF800 gives 0xFF0307.
 */
package com.syrolia.rpm.screenaccess.codec;

/**
 * RGB565 pixel reader.
 */
public final class Rgb565Reader extends PixelReader {
    
    @Override
    public final int readPixel() {
        int val = readNibbles(4);
        int red = (val & 0xF800) >> 11;
        int green = (val & 0x07E0) >> 5;
        int blue = val & 0x001F;
        red = (red << 3) | 7;
        green = (green << 2) | 3;
        blue = (blue << 3) | 7;
        return (red << 16) | (green << 8) | blue;
    }
}
