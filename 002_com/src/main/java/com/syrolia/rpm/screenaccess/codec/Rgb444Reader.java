/*
 * Expands a 12-bit readNibbles(3) value to 24-bit RGB, moving each channel into a byte's high
 * nibble with low bits 7; 0xFA5 gives 0xF7A757.
 */
package com.syrolia.rpm.screenaccess.codec;

/**
 * RGB444 pixel reader.
 */
public final class Rgb444Reader extends PixelReader {
    
    @Override
    public final int readPixel() {
        int val = readNibbles(3);
        int red = (val & 0xF00) >> 4;
        int green = val & 0x0F0;
        int blue = val & 0x00F;
        red = red | 7;
        green = green | 7;
        blue = (blue << 4) | 7;
        return (red << 16) | (green << 8) | blue;
    }
}
