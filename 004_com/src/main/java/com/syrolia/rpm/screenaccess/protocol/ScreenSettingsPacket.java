/*
 * Carries a screen width and a compact flag as a protocol unit, each sent as a 16-bit value.
 */
package com.syrolia.rpm.screenaccess.protocol;

import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class ScreenSettingsPacket extends Pdu {
	private int width;
	private boolean compact;

	@Override
	public final int getProtocolId() {
		return 1163415631;
	}

	@Override
	public final int getPduId() {
		return 1297040453;
	}

	public final void setWidth(int width) { this.width = width; }

	public final void setCompact(boolean compact) { this.compact = compact; }

	@Override
	public final void readBody(DataInputStream ds) throws IOException {
		// readShort sign-extends, so a width above 32767 reads back negative. Any flag value other
		// than 1 reads as false.
		width = ds.readShort();
		compact = ds.readShort() == 1;
	}

	@Override
	public final void writeBody(DataOutputStream dos) throws IOException {
		dos.writeShort(width);
		dos.writeShort(compact ? 1 : 0);
	}
}
