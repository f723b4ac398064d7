package com.syrolia.rpm.screenaccess.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class FrameDecoderTest {

    /** Hex nibbles (spaces ignored) packed into bytes, as one LZO1X literal run with the end marker. */
    static byte[] packed(String nibbles) {
        // An odd count of nibbles gets a zero nibble to fill the last byte.
        String hex = nibbles.replace(" ", "");
        if (hex.length() % 2 == 1) {
            hex += "0";
        }
        byte[] raw = new byte[hex.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // A first byte of raw.length + 17 opens a literal run of raw.length bytes; the array
        // leaves three bytes after it for 0x11 and two zeros. For "4001 123456 C000": 7 raw bytes,
        // first byte 24, 11 bytes in all.
        byte[] out = Arrays.copyOf(new byte[] { (byte) (raw.length + 17) }, raw.length + 4);
        System.arraycopy(raw, 0, out, 1, raw.length);
        out[raw.length + 1] = 0x11;
        return out;
    }

    static int decodeOne(int depth, String pixel) {
        FrameDecoder decoder = new FrameDecoder();
        // One literal pixel (0x4001) followed by the end of the frame (0xC000).
        byte[] data = packed("4001" + pixel + "C000");
        // The length passed is that of the raw bytes, without the run header and end marker.
        assertTrue(decoder.decode(data, data.length - 4, depth, new Dimension(1, 1)));
        return decoder.image().getRGB(0, 0);
    }

    @Test
    void eachDepthReadsItsPixelFormat() {
        // Depths 1 to 6 read 4, 8, 8, 12, 16 and 24 bits per pixel; e.g. 07E0 at depth 5 is full
        // green in RGB565, giving 0xFF07FF07.
        assertEquals(0xFFA7A7A7, decodeOne(1, "A"));
        assertEquals(0xFF808080, decodeOne(2, "80"));
        assertEquals(0xFF072F37, decodeOne(3, "07"));
        assertEquals(0xFFF78707, decodeOne(4, "F80"));
        assertEquals(0xFF07FF07, decodeOne(5, "07E0"));
        assertEquals(0xFF123456, decodeOne(6, "123456"));
    }

    @Test
    void runLengthKindsLiteralRepeatAndSkipKeepEarlierPixels() {
        FrameDecoder decoder = new FrameDecoder();
        Dimension size = new Dimension(4, 1);
        // 0002 repeats the next pixel twice and 8001 skips one, leaving pixel 3 unwritten.
        byte[] first = packed("4001 111111 0002 222222 8001 C000");
        assertTrue(decoder.decode(first, first.length - 4, 6, size));
        // Skipping three keeps the first frame's pixels there; only the last pixel changes.
        byte[] second = packed("8003 4001 333333 C000");
        assertTrue(decoder.decode(second, second.length - 4, 6, size));
        int[] row = decoder.image().getRGB(0, 0, 4, 1, null, 0, 4);
        assertArrayEquals(new int[] { 0xFF111111, 0xFF222222, 0xFF222222, 0xFF333333 }, row);

        byte[] skipOnly = packed("8004 C000");
        // A frame that only skips makes decode return false.
        assertFalse(decoder.decode(skipOnly, skipOnly.length - 4, 6, size));
    }

    @Test
    void corruptCompressedFrameIsRejected() {
        byte[] good = packed("4001 123456 C000");
        byte[] trailing = Arrays.copyOf(good, good.length + 1);
        // One trailing byte after the end marker fails the frame, and so does depth 0.
        assertFalse(new FrameDecoder().decode(trailing, good.length - 4, 6, new Dimension(1, 1)));
        assertFalse(new FrameDecoder().decode(good, good.length - 4, 0, new Dimension(1, 1)));
    }
}
