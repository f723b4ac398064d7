package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The protocol data unit carrying the content of a log.
 */
public final class LogData extends Pdu {
    private String logData;
    
    /** {@inheritDoc} */
    @Override
    public final int getProtocolId() {
        return 1179208784;
    }
    
    /** {@inheritDoc} */
    @Override
    public final int getPduId() {
        return 1145389380;
    }
    
    /**
     * @return  The log contents.
     */
    public final String getLogData() {
        return logData;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void readBody(DataInputStream in) throws IOException {
        // The payload fills the rest of the PDU as given by its header
        if (payloadLength() < 0) {
            throw new IOException("Invalid log data length: " + payloadLength());
        }
        // The header length is the payload size on its own here, so a length of 0 yields an empty
        // log string.
        byte[] payload = new byte[payloadLength()];
        in.readFully(payload);
        logData = new String(payload);
    }
}
