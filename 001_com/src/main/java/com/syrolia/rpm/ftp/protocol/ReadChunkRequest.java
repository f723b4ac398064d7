/*
 * Requests a file chunk by path and decodes the reply into a block index, a block count and the
 * remaining bytes as data. With no path set, the request body is empty.
 */
package com.syrolia.rpm.ftp.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import com.syrolia.rsf.client.service.Pdu;

public final class ReadChunkRequest extends Pdu {

    private String path;
    private short blockIndex;
    private short blockCount;
    private byte[] data;

    @Override
    public final int getProtocolId() {
	return 1179208773;
    }	

    @Override
    public final int getPduId() {
	return 1380270404;
    }

    public final void setPath(String path) { this.path = path; }
    public final short getBlockIndex() { return blockIndex; }
    public final short getBlockCount() { return blockCount; }
    public final byte[] getData() { return data; }

    @Override
    public final void readBody(DataInputStream dis) throws IOException {
        // Parses the inherited payload, not the passed stream: two signed 16-bit values, then
        // everything left becomes data, so a 10-byte payload gives 6 data bytes.
        DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(payload));
	blockIndex = dataInput.readShort();
	blockCount = dataInput.readShort();
	data = new byte[dataInput.available()];
	dataInput.readFully(data);
    }
    
    @Override
    public final void writeBody(DataOutputStream dos) throws IOException {
	if(path != null) {
	    // The path goes out as its character count followed by its UTF-16LE bytes, the same layout
	    // the other requests use.
	    dos.writeInt(path.length());
	    Charset cs = Charset.forName("UTF-16LE");
	    dos.write(cs.encode(path).array());
	}
    }
}
