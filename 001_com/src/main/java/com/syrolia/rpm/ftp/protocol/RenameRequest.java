package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Asks the device to rename a file or directory.
 */
public final class RenameRequest extends Pdu {

    private String source;
    private String target;

    @Override
    public final int getProtocolId() {
        return 1179208773;
    }

    @Override
    public final int getPduId() {
        return 1380273729;
    }

    /**
     * Specify old path or file to rename
     *
     * @param oldPath rename a file or directory from this path
     */
    public final void setSource(String oldPath) {
        source = oldPath;
    }

    /**
     * Specify new path or file
     *
     * @param newPath the new name
     */
    public final void setTarget(String newPath) {
        target = newPath;
    }

    /**
     * Serialize this object
     *
     * @param out To write the data to
     * @exception java.io.IOException throws it on unsuccessful write.
     */
    @Override
    public final void writeBody(DataOutputStream out) throws IOException {
        // If either path is null, nothing is written at all.
        if (null != source && null != target) {
            // Both lengths, in characters, come before both strings, so the receiver can split the
            // two UTF-16LE strings.
            out.writeInt(source.length());
            out.writeInt(target.length());
            Charset charset = Charset.forName("UTF-16LE");
            out.write(charset.encode(source).array());
            out.write(charset.encode(target).array());
        }
    }
}
