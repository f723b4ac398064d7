/*
 * Decodes a message header from a DataInputStream: two big-endian ints, then a typeCode-dependent
 * tail of either one int or two unsigned 16-bit values. payloadKind tells callers which of the
 * getters hold data from the last decode.
 */
package com.syrolia.rpm.events.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProtocolHeader extends Pdu {

	private int typeCode;
	private int subtypeCode;
	/**
	 * Fields outside the branch taken are not cleared, so on a reused instance they keep values
	 * from an earlier read; check payloadKind before reading them.
	 */
	private int intValue;
	private int firstShort;

	private int secondShort;
	private int payloadKind;

	@Override
	public final int getProtocolId() {
		return 1163284052;
	}

	@Override
	public final int getPduId() {
		return 1163284052;
	}

	public final int getTypeCode() {
		return typeCode;
	}

	public final int getSubtypeCode() {
		return subtypeCode;
	}

	public final int getIntValue() {
		return intValue;
	}

	public final int getFirstShort() {
		return firstShort;
	}

	public final int getSecondShort() {
		return secondShort;
	}

	public final int getPayloadKind() {
		return payloadKind;
	}

	@Override
	public final void readBody(DataInputStream stream) throws IOException {
		typeCode = stream.readInt();
		subtypeCode = stream.readInt();
		// payload kind: 1 = one int, 2 = two unsigned shorts, 0 = nothing more
		if (typeCode == 3 || typeCode == 4) {
			intValue = stream.readInt();
			payloadKind = 1;
		} else if (typeCode == 1 || typeCode == 10 || typeCode == 11) {
			// Masking with 65535 undoes sign extension: bytes FF FE, which readShort returns as
			// -2, become 65534.
			firstShort = stream.readShort() & 65535;
			secondShort = stream.readShort() & 65535;
			payloadKind = 2;
		} else {
			payloadKind = 0;
		}
	}

	@Override
	public final void writeBody(DataOutputStream stream) throws IOException {
		throw new IOException("Not implemented");
	}
}
