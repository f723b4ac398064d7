/*
 * Maps each readNibbles(2) value through a fixed table, a 6×7×6 colour cube filling indexes 0–251
 * and leaving 252–255 zero.
 */
package com.syrolia.rpm.screenaccess.codec;

/**
 * Palette-based pixel reader.
 */
public final class PaletteReader extends PixelReader {
    private int[] palette;
    
    public PaletteReader() {
        palette = new int[256];
        int i = 0;
        for (int r = 0; r < 6; r++) {
            for (int g = 0; g < 7; g++) {
                for (int b = 0; b < 6; b++) {
                    // Levels step by 48 or 40 with low bits 7, so r=5 gives 247.
                    palette[i++] = ((r * 48 | 7) << 16) | ((g * 40 | 7) << 8) | (b * 48 | 7);
                }
            }
        }
    }
    
    @Override
    public final int readPixel() {
        return palette[readNibbles(2)];
    }
}
