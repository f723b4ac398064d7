/*
 * Builds a request whose body is one path: a 32-bit count of the path's characters, followed by
 * the path encoded as UTF-16LE.
 */
package com.syrolia.rpm.ftp.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import com.syrolia.rsf.client.service.Pdu;

public class FilePathRequest extends Pdu {

    private String path;

    public final void setPath(String path) {
	this.path = path;
    }

    @Override
    public final int getProtocolId() {
	return 1179208773;
    }	

    @Override
    public final int getPduId() {
	return 1145390665;
    }

    @Override
    public final void writeBody(DataOutputStream dos) throws IOException {
	// The assertion runs only when assertions are enabled; without them a null path fails at
	// path.length().
	assert path != null : "File path is null";
	dos.writeInt(path.length());
	Charset cs = Charset.forName("UTF-16LE");
        dos.write(cs.encode(path).array());
    }

}
