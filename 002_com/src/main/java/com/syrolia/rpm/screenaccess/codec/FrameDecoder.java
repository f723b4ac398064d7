/*
 * Keeps one screen's pixels between updates: each decode decompresses a block, picks a pixel
 * reader from the format code, applies run-length updates to the kept pixel buffer and copies it
 * into a BufferedImage when anything changed.
 */
package com.syrolia.rpm.screenaccess.codec;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * Decodes and accumulates screen frames.
 */
public final class FrameDecoder {
    private BufferedImage image;
    private PixelReader reader;
    private IntHolder decodedLength = new IntHolder();
    private int[] pixels;
    private int mode;
    private byte[] input;
    private Dimension size;
    
    public FrameDecoder() {
        mode = -1;
        pixels = new int[] { 0 };
    }
    
    public final boolean decode(byte[] data, int len, int mode, Dimension size) {
        // Rejects sizes whose pixel count overflows an int array length, such as 50000×50000.
        if (len < 0 || size == null || size.width <= 0 || size.height <= 0
                || (long) size.width * size.height > Integer.MAX_VALUE) {
            return false;
        }
        // The decompression buffer is sized from len and only grown, so it is reused across
        // frames.
        if (input == null || input.length < len) {
            input = new byte[len];
        }
        try {
            if (Decompressor.decompress(data, 0, data.length, input, 0, decodedLength) != DecodeStatus.OK) {
                return false;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }

        // A new size starts from opaque black; at the same size, skipped runs keep the previous
        // frame's pixels.
        if (!size.equals(this.size)) {
            pixels = new int[size.width * size.height];
            Arrays.fill(pixels, 0xFF000000);
            image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            this.size = size;
        }

        if (this.mode != mode || reader == null) {
            switch (mode) {
                // Format 0 and unknown codes leave no reader, so decode returns false after
                // decompressing.
                default:
                case 0:
                    reader = null;
                    break;
                case 5:
                    reader = new Rgb565Reader();
                    break;
                case 3:
                    reader = new PaletteReader();
                    break;
                case 6:
                    reader = new Rgb888Reader();
                    break;
                case 2:
                    reader = new Gray8Reader();
                    break;
                case 1:
                    reader = new Gray4Reader();
                    break;
                case 4:
                    reader = new Rgb444Reader();
                    break;
            }
            this.mode = mode;
        }
        if (reader == null) {
            return false;
        }
        reader.setInput(input);
        boolean changed = RunLengthDecoder.decode(reader, pixels);
        // The image is refreshed only when a run wrote pixels; a frame of pure skips returns
        // false.
        if (changed) {
            image.setRGB(0, 0, this.size.width, this.size.height, pixels, 0, this.size.width);
        }
        return changed;
    }
    
    public final BufferedImage image() {
        if (image == null) {
            image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        }
        return image;
    }
    
    public final Dimension size() {
        if (size == null) {
            size = new Dimension(1, 1);
        }
        return size;
    }
}
