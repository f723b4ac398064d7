package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The request from the client to the remote side to start sending the
 * lines of the specified log.
 */
public final class StartLogRequest extends Pdu {
    /**
     * Written as the whole body by writeBody, so it must be set before the request is sent.
     */
    private String message;
    
    /** {@inheritDoc} */
    @Override
    public final int getProtocolId() {
        // Same protocol id as StopLogRequest; only getPduId tells the two requests apart.
        return 1179208784;
    }
    
    /** {@inheritDoc} */
    @Override
    public final int getPduId() {
        return 1398030662;
    }
 
    /** 
     * @param message   The name of the log to start.
     */
    public final void setMessage(String message) {
        // A null name makes writeBytes throw NullPointerException when the body is written.
        this.message = message;
    }

    /** {@inheritDoc} */
    @Override
    public final void writeBody(DataOutputStream out) throws IOException {
        // writeBytes keeps only the low byte of each character and writes no length, so the name
        // is assumed to fill the rest of the payload.
        out.writeBytes(message);
    }
}
