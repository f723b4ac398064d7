package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The response to a request made by the debug log client, indicating 
 * that the request was rejected, with an error code.
 */
public final class ErrorResponse extends Pdu {
    private int errorCode;

    /** {@inheritDoc} */
    @Override
    public final int getProtocolId() {
        return 1179208784;
    }
    
    /** {@inheritDoc} */
    @Override
    public final int getPduId() {
        // The payload is a single four-byte big-endian int, read by readPayload.
        return 1312899915;
    }
 
    /** 
     * @return  The error code.
     */
    public final int getErrorCode() {
        return errorCode;
    }

    /** {@inheritDoc} */
    @Override
    public final void readBody(DataInputStream in) throws IOException {
        // The code is only carried into the IOException message built by the protocol.
        errorCode = in.readInt();
    }
}
