package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Asks the device to delete a directory, with a flag for recursive deletion.
 */
public class DeleteDirectoryRequest extends Pdu {

    private String path;
    private boolean recursive;

    public DeleteDirectoryRequest(String path, boolean recursive) {
        this.path = path;
        this.recursive = recursive;
    }

    @Override
    public final int getProtocolId() {
        return 1179208773;
    }

    @Override
    public final int getPduId() {
        return 1145390671;
    }

    /**
     * Serialize this object
     *
     * @param out To write the data to
     * @exception java.io.IOException throws it on unsuccessful write.
     */
    @Override
    public final void writeBody(DataOutputStream out) throws IOException {
        assert path != null : "Directory path is null";
        // Wire order: recursive flag as an int, path length in characters, then the path in
        // UTF-16LE.
        out.writeInt((recursive) ? 1 : 0);
        out.writeInt(path.length());
        Charset charset = Charset.forName("UTF-16LE");
        out.write(charset.encode(path).array());
    }
}
