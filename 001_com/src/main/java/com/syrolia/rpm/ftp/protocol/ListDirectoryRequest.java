/*
 * Asks the device to list one folder and decodes the reply into FtpEntry objects. writeBody sends
 * the folder with a trailing backslash. readBody parses the inherited payload, not the stream it
 * is handed, into an index, a total and a run of entries. Each call to readBody replaces the
 * previous entry list.
 */
package com.syrolia.rpm.ftp.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.syrolia.rsf.client.service.Pdu;

public class ListDirectoryRequest extends Pdu {

    /**
     * Each timestamp is read as milliseconds since the epoch and shown as day, month, year, hour
     * and minute in the default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    
    private String folder = "";
    private List<FtpEntry> entries;
    private int index;
    private int total;
    
    @Override
    public final int getProtocolId() {
	return 1179208773;
    }	

    @Override
    public final int getPduId() {
	return 1145655840;
    }

    public final void setFolder(String folder) {
	this.folder = folder;
    }

    public final List<FtpEntry> getEntries() {
	return entries;
    }

    public final int getIndex() {
	return index;
    }

    public final int getTotal() {
	return total;
    }

    @Override
    public final void readBody(DataInputStream dis) throws IOException {
        DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(payload));
        index = dataInput.readShort();
	total = dataInput.readShort();
	// This allows an index up to the total, so index 3 with total 3 passes and 4 with 3 fails; it
	// runs only when assertions are enabled.
	assert index - 1 < total : "Index(" + index + ") > Total(" + total + ")";
	entries = new ArrayList<FtpEntry>();
	// Each entry is an int size, a long timestamp, a flag byte, an int name length in bytes and
	// the UTF-16LE name. The loop stops when the payload is used up, and an entry cut off partway
	// ends in an EOFException.
	while(dataInput.available() > 0) {
	    FtpEntry entry = new FtpEntry();
	    entry.setSize(dataInput.readInt());
	    Date date = new Date(dataInput.readLong());
	    entry.setModified(dateFormat.format(date));
	    byte bv = dataInput.readByte();
	    // Bit 7 marks a folder and bit 6 a hidden entry, so a flag byte of 0xC0 gives a hidden
	    // folder and 0x40 a hidden file.
	    entry.setDirectory((bv & (1 << 7)) > 0);
	    entry.setHidden((bv & (1 << 6)) > 0);
	    int nameLen = dataInput.readInt();
	    // Rejects a negative length, or one larger than the bytes left, before the name buffer is
	    // allocated.
	    if (nameLen < 0 || nameLen > dataInput.available()) {
		throw new IOException("Invalid entry name length: " + nameLen);
	    }
	    byte[] nameBytes = new byte[nameLen];
	    dataInput.readFully(nameBytes);
	    entry.setName(new String(nameBytes, "UTF-16LE"));
	    entries.add(entry);
	}
    }
    
    @Override
    public final void writeBody(DataOutputStream dos) throws IOException {
	assert folder != null : "Folder to list is null";
	String content  = folder;
	// Ensures the trailing backslash, so the default empty folder goes out as a single backslash
	// with length 1.
	if (!content.endsWith("\\"))
	    content += "\\";
	dos.writeInt(content.length());	
	Charset cs = Charset.forName("UTF-16LE");
	dos.write(cs.encode(content).array());
    }
    
}
