package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The request to the remote side to stop sending the specified log; it is
 * sent without waiting for a response.
 */
public final class StopLogRequest extends Pdu {
    /**
     * Written as the whole body by writeBody, so it must be set before the request is sent.
     */
    private String message;
    
    /** {@inheritDoc} */
    @Override
    public final int getProtocolId() {
        // Shares the protocol id with StartLogRequest; only the PDU id differs.
        return 1179208784;
    }
    
    /** {@inheritDoc} */
    @Override
    public final int getPduId() {
        return 1398034246;
    }
 
    /** 
     * @param message   The name of the log to stop.
     */
    public final void setMessage(String message) {
        // A null name makes writeBytes throw NullPointerException when the body is written.
        this.message = message;
    }

    /** {@inheritDoc} */
    @Override
    public final void writeBody(DataOutputStream out) throws IOException {
        // There is no length prefix. The log name takes up the entire payload.
        out.writeBytes(message);
    }
}
