package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The device's failure reply. checkError turns it into an FtpException carrying this code.
 */
public final class ErrorResponse extends Pdu {

    private int errorCode;

    @Override
    public final int getProtocolId() {
        return 1179208773;
    }

    @Override
    public final int getPduId() {
        return 1312899915;
    }

    /**
     * @return the error code
     */
    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * Extract this message using the given data
     *
     * @param in To read the data from
     * @exception IOException throws it on unsuccessful read.
     */
    @Override
    public final void readBody(DataInputStream in) throws IOException {
        // The body is a single 32-bit error code.
        errorCode = in.readInt();
    }
}
