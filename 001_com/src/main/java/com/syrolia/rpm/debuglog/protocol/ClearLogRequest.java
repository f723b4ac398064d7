package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The request from the client to the remote debug service requesting
 * that the contents of the specified log be cleared.
 */
public final class ClearLogRequest extends Pdu {
    private String logName;
    
    /** {@inheritDoc} */
    @Override
    public final int getProtocolId() {
        return 1179208784;
    }
    
    /** {@inheritDoc} */
    @Override
    public final int getPduId() {
        return 1129071954;
    }
 
    /** 
     * @param name  The name of the log to clear.
     */
    public final void setLogName(String name) {
        this.logName = name;
    }

    /** {@inheritDoc} */
    @Override
    public final void writeBody(DataOutputStream out) throws IOException {
        // The name is written as raw low bytes with no length prefix, so the receiver must treat
        // the whole payload as the name.
        out.writeBytes(logName);
    }
}
