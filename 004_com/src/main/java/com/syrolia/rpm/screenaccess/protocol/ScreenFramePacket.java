/*
 * Carries one screen frame as a protocol unit made of a position, an ISO-8859-1 text and a byte
 * payload. writeBody and readBody share one field order: payload length, x, y, text length, text,
 * padding, payload. Changing either method means changing both.
 */
package com.syrolia.rpm.screenaccess.protocol;

import com.syrolia.rsf.client.service.Pdu;
import com.syrolia.rsf.serial.Padding;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ScreenFramePacket extends Pdu {
    private String text;
    private byte[] data;
    private int x;
    private int y;

    @Override
    public final int getProtocolId() {
        return 1163415631;
    }

    @Override
    public final int getPduId() {
        return 1431325764;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    final void setText(String text) {
        this.text = text;
    }
    /**
     * Copies only the first length bytes, so a caller can pass a larger reusable buffer; a length
     * above data.length throws.
     */
    public final void setData(byte[] data, int length) {
        this.data = new byte[length];
        System.arraycopy(data, 0, this.data, 0, length);
    }

    @Override
    public final void readBody(DataInputStream ds) throws IOException {
        // The payload length comes first, but the payload itself is read last, after the padded
        // text.
        int length = ds.readInt();
        this.x = ds.readInt();
        this.y = ds.readInt();
        byte[] buffer = readBytes(ds, ds.readInt());
        // Skips the filler written after the text so the payload starts on the padding boundary.
        ds.skipBytes(Padding.paddingLength(buffer.length));
        this.text = new String(buffer, StandardCharsets.ISO_8859_1);
        this.data = readBytes(ds, length);
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, so the buffer grows only as data
     * actually arrives. A stream that ends early throws EOFException, and a length of zero returns
     * an empty array.
     */
    private static byte[] readBytes(DataInputStream ds, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int n = ds.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
    
    @Override
    public final void writeBody(DataOutputStream dos) throws IOException {
        dos.writeInt(this.data.length);
        dos.writeInt(this.x);
        dos.writeInt(this.y);
        // writeBytes writes the low byte of each char, which matches the ISO-8859-1 decoding on
        // read.
        dos.writeInt(this.text.length());
        dos.writeBytes(this.text);

        // align the text to the padding boundary
        dos.write(Padding.padBytes, 0, Padding.paddingLength(this.text.length()));
        dos.write(this.data);
    }
}
