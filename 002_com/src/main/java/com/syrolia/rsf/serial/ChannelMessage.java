package com.syrolia.rsf.serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Base of every RSF message. On the wire (big-endian) a message is one frame:
 * <pre>
 * int type, int requestId, int channel, int bodyLength, body[bodyLength], int crc32(body)
 * </pre>
 * The type is read by <code>CommandRegistry</code>, which then lets the message read the rest.
 * A frame whose checksum does not match is still read; <code>isCrcValid()</code> tells.
 */
public abstract class ChannelMessage extends RequestMessage {

    // Largest body accepted from the wire
    private static final int MAX_BODY = 1 << 20;

    /**
     * Package-private so CommandRegistry can read the type of a template.
     */
    final int type;
    private int channel;
    /**
     * Stays true for messages built locally; only read can set it false.
     */
    private boolean crcValid = true;

    protected ChannelMessage(int type) {
        this.type = type;
    }

    public final int getChannel() {
        return channel;
    }

    public final void setChannel(int channel) {
        this.channel = channel;
    }

    public final boolean isCrcValid() {
        return crcValid;
    }

    public final void write(DataOutputStream out) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The body is built first because its length must go before it on the wire.
        writeBody(new DataOutputStream(buf));
        byte[] body = buf.toByteArray();
        out.writeInt(type);
        out.writeInt(getRequestId());
        out.writeInt(channel);
        out.writeInt(body.length);
        out.write(body);
        // The checksum covers only the body, not the four header ints.
        out.writeInt(crc(body));
    }

    /**
     * Reads the frame after its type.
     */
    public final void read(DataInputStream in) throws IOException {
        setRequestId(in.readInt());
        channel = in.readInt();
        int length = in.readInt();
        // The 1 MiB cap is checked before allocating. A bad length throws, and the stream is then
        // mid-frame.
        if (length < 0 || length > MAX_BODY) {
            throw new IOException("Invalid message length: " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        // A mismatch only sets the flag; the body is still parsed.
        crcValid = in.readInt() == crc(body);
        // The body is parsed from its own copy, so readBody cannot read past the frame.
        readBody(new DataInputStream(new ByteArrayInputStream(body)), length);
    }

    protected void writeBody(DataOutputStream out) throws IOException {
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
    }

    static int crc(byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(body);
        // The cast keeps the low 32 bits, so checksums of 2^31 and above are negative on both
        // sides and still compare equal.
        return (int) crc.getValue();
    }

    static void writeString(DataOutputStream out, String s) throws IOException {
        // A null string is written as an empty one.
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    static String readString(DataInputStream in) throws IOException {
        // The length prefix counts UTF-8 bytes, not characters: "é" takes 2.
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
