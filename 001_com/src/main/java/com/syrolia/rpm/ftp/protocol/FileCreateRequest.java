package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Asks the device to create a file of the given size, optionally replacing an existing one.
 */
public final class FileCreateRequest extends Pdu {

    private String path;
    private int size;
    private boolean overwrite;

    public FileCreateRequest(String path) {
        this.path = path;
    }

    @Override
    public final int getProtocolId() {
        return 1179208773;
    }

    @Override
    public final int getPduId() {
        return 1129465153;
    }

    /**
     * Sets the new file size on the target system
     *
     * @param size size in bytes of the file
     */
    public final void setSize(int size) {
        // Rejecting negative sizes here means a bad size fails before anything is sent.
        if (size < 0) {
            throw new IllegalArgumentException(
                    "Can't create negative size file");
        }
        this.size = size;
    }

    /**
     * Defines if existing file should be overwritten.
     *
     * @param overwrite <code>true</code> to replace file, and <code>false</code>
     * to keep it
     */
    public final void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * Serialize this object
     *
     * @param out To write the data to
     * @exception java.io.IOException throws it on unsuccessful write.
     */
    @Override
    public final void writeBody(DataOutputStream out) throws IOException {
        // Wire order: overwrite flag as an int (1 or 0), size, path length in characters, then the
        // path in UTF-16LE.
        out.writeInt((overwrite) ? 1 : 0);
        out.writeInt(size);
        // A null path throws NullPointerException here.
        out.writeInt(path.length());
        Charset charset = Charset.forName("UTF-16LE");
        out.write(charset.encode(path).array());
    }
}
