package com.syrolia.rsf.client.service;

import com.syrolia.rsf.core.ArrayInput;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.serial.Padding;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Defines an abstract base class for PDU classes. A PDU is written as a 32bit
 * protocol ID, a 32bit PDU ID, the 32bit payload length and the payload.
 *
 * Subclasses implement the protocol ID and PDU ID and override the
 * readBody/writeBody methods as required. Copies are made by cloning.
 *
 */
public abstract class Pdu implements Message, Cloneable
{
    /*
     * The raw bytes containing the body of the message.
     */
    protected byte[] payload;

    /**
     * Returns the protocol ID of this PDU type. A protocol implementation can
     * contain multiple PDUs all of the same protocol ID.
     *
     * @return Returns the protocol ID.
     */
    public abstract int getProtocolId();

    /**
     * Returns the ID of the PDU within its protocol.
     *
     * @return Returns the PDU ID.
     */
    public abstract int getPduId();

    /**
     * Writes the body of this PDU to the specified output stream. The default
     * implementation writes nothing.
     *
     * @param out The output stream to write the body to.
     * @throws IOException If an error occurs while writing.
     */
    public void writeBody(DataOutputStream out) throws IOException {
    }

    /**
     * Reads the body of this PDU from the specified input stream. The default
     * implementation reads nothing.
     *
     * @param in The input stream to read the data from.
     * @throws IOException If an error occurs while reading.
     */
    public void readBody(DataInputStream in) throws IOException {
    }

    /**
     * Returns the length of the payload; set before readBody runs.
     */
    protected final int payloadLength() {
        return this.payload.length;
    }

    /**
     * Reads the payload length and, if it is positive, the payload into
     * memory and then calls {@link #readBody(DataInputStream)} with a new
     * DataInputStream reading from the payload.
     *
     * @param in The input stream to fill this PDU from.
     * @throws IOException If an error occurs while reading.
     */
    public final void read(DataInputStream in) throws IOException {
        // Get the length of the payload, and create a byte array to hold it.
        int payloadLength = in.readInt();
        // A length of zero or less reads nothing and leaves the payload null. Any other length is
        // rejected later by readBytes.
        if (payloadLength > 0) {
            // Read the payload into memory.
            this.payload = readBytes(in, payloadLength);

            // Create a DataInputStream to read the PDU from the memory.
            DataInputStream bodyStream = new DataInputStream(new ArrayInput(this.payload));
            this.readBody(bodyStream);
            // A payload that has been read is kept, so writing this PDU again sends the same bytes
            // without calling writeBody.
            bodyStream.close();
        }
    }

    /**
     * Writes the PDU defined by this class out to the specified output stream.
     * If no payload is held yet, the body is first written into memory. Then
     * the protocol ID, PDU ID, payload length and payload are written.
     *
     * Note that any message writing should override
     * {@link #writeBody(DataOutputStream)} and not this method.
     *
     * @param out The output stream to write the PDU to.
     * @throws IOException If an error occurs while writing.
     */
    public final void write(DataOutputStream out) throws IOException {
        // Write the payload into memory first.
        if (this.payload == null) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream payloadStream = new DataOutputStream(byteStream);
            this.writeBody(payloadStream);
            this.payload = byteStream.toByteArray();
        }

        // Write the protocol ID, PDU ID, payload length and payload.
        out.writeInt(this.getProtocolId());
        out.writeInt(this.getPduId());
        out.writeInt(this.payload.length);
        out.write(this.payload, 0, this.payload.length);
    }

    /**
     * Sets the raw body, which is then written as it is instead of calling writeBody.
     */
    public final void setData(byte[] data) {
        this.payload = data;
    }

    /**
     * Reads a String from the supplied stream. This will first read an int
     * containing the length and then read in that number of bytes from the
     * stream, skipping the padding bytes.
     *
     * @param in The stream to read the data from.
     * @return A String object containing the data.
     * @throws IOException If an error occurs while reading.
     */
    protected static String readString(DataInputStream in) throws IOException {
        int strLength = in.readInt();
        byte[] strData = readBytes(in, strLength);
        // The padding after the string is skipped according to the data length. The bytes are
        // decoded as Latin-1, one char per byte, as writeString writes them.
        in.skipBytes(Padding.paddingLength(strData.length));
        return new String(strData, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        // Reads in chunks of at most 8192 bytes, so a forged length fails at end of stream instead
        // of allocating a huge array up front.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream data = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            data.write(chunk, 0, n);
            remaining -= n;
        }
        return data.toByteArray();
    }

    /**
     * Writes a String to the supplied stream. This will first write an int
     * containing the length and then the data and any padding bytes required.
     *
     * @param out The DataOutputStream to write the PDU to.
     * @param str The String payload to write out.
     * @throws IOException An exception occurred while writing out the data.
     */
    protected static void writeString(DataOutputStream out, String str) throws IOException {
        // The length is the number of chars, and writeBytes keeps only the low byte of each char,
        // so the two match.
        out.writeInt(str.length());
        out.writeBytes(str);
        out.write(Padding.padBytes, 0, Padding.paddingLength(str.length()));
    }

    /**
     * Creates a clone of this PDU.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow, so a clone made before reading shares the template's payload
        // reference; read then replaces it.
        return super.clone();
    }

    /**
     * Returns a copy of this PDU.
     */
    public final Pdu copy() {
        // Pdu implements Cloneable, so the catch is not expected to run and the copy is not
        // expected to be null.
        Pdu pdu = null;

        try {
            pdu = (Pdu) this.clone();
        } catch (CloneNotSupportedException unused) {
        }

        return pdu;
    }
}
