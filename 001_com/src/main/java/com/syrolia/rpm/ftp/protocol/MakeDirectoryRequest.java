package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Asks the device to make a directory.
 */
public final class MakeDirectoryRequest extends Pdu {

    private String path;

    public MakeDirectoryRequest(String path) {
        this.path = path;
    }

    @Override
    public final int getProtocolId() {
        return 1179208773;
    }

    @Override
    public final int getPduId() {
        return 1296320850;
    }

    /**
     * Serialize this object
     *
     * @param out To write the data to
     * @exception java.io.IOException throws it on unsuccessful write.
     */
    @Override
    public final void writeBody(DataOutputStream out) throws IOException {
        // A null path writes an empty body.
        if (null != path) {
            // The length written is the count of UTF-16 characters, not bytes. Each character is
            // sent as two little-endian bytes.
            out.writeInt(path.length());
            Charset charset = Charset.forName("UTF-16LE");
            // array() returns the buffer's whole backing array, which can be longer than the
            // encoded bytes.
            out.write(charset.encode(path).array());
        }
    }
}
