/*
 * Carries text both ways: writeBody sends the stored characters, and readBody turns the whole
 * inherited payload into characters, ignoring the stream it is given.
 */
package com.syrolia.rpm.ftp.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.syrolia.rsf.client.service.Pdu;

public final class TextRequest extends Pdu {

    private char[] text;

    @Override
    public final int getProtocolId() {
	return 1179208773;
    }	

    @Override
    public final int getPduId() {
	return 1380929364;
    }

    public final char[] getText() {
	return text;
    }

    @Override
    public final void writeBody(DataOutputStream dos) throws IOException {
	if (text != null) {
	    // writeBytes keeps only the low eight bits of each char.
	    dos.writeBytes(new String(text));
	}
    }

    @Override
    public final void readBody(DataInputStream dis) {
	// Decoding uses the platform default charset.
	text = new String(payload).toCharArray();
    }
}
