package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A log entry, made of a length-prefixed log name followed by a
 * length-prefixed message.
 */
public final class LogEntry extends Pdu {
    private String logName;
    private String message;
    
    /** {@inheritDoc} */
    @Override
    public final int getProtocolId() {
        return 1179208784;
    }
    
    /** {@inheritDoc} */
    @Override
    public final int getPduId() {
        return 1313162820;
    }
    
    /** 
     * @return  The name of the log.
     */
    public final String getLogName() {
        return logName;
    }
    
    /** 
     * @return  The message for the log.
     */
    public final String getMessage() {
        return message;
    }

    /** {@inheritDoc} */
    @Override
    public final void readBody(DataInputStream in) throws IOException {
        int nameLen = in.readInt();
        // The two length ints take 8 bytes of the payload, so the log name can be at most
        // payloadLength() minus 8. For example, a length of 20 allows a name of up to 12 bytes.
        if (nameLen < 0 || nameLen > payloadLength() - 8) {
            throw new IOException("Invalid panic name length: " + nameLen);
        }
        byte[] payload = new byte[nameLen];
        in.readFully(payload);
        logName = new String(payload);
        
        int messageLen = in.readInt();
        // The message gets whatever the name left over. With a length of 20 and a 5-byte name, the
        // message can be at most 7 bytes. Both checks stop an oversized allocation.
        if (messageLen < 0 || messageLen > payloadLength() - 8 - nameLen) {
            throw new IOException("Invalid message length: " + messageLen);
        }
        payload = new byte[messageLen];
        in.readFully(payload);
        message = new String(payload);
    }

    /** {@inheritDoc} */
    @Override
    public final void writeBody(DataOutputStream out) throws IOException {
        // The length is the character count, while writeBytes writes one byte per character, so
        // the two match and read back cleanly.
        out.writeInt(logName.length());
        out.writeBytes(logName);
        out.writeInt(message.length());
        out.writeBytes(message);
    }
}
