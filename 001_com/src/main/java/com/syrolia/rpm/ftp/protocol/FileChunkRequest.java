/*
 * Message carrying one chunk of an upload; its data is set through the inherited setData.
 */
package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.Pdu;

public final class FileChunkRequest extends Pdu {

    @Override
    public final int getProtocolId() {
        return 1179208773;
    }

    @Override
    public final int getPduId() {
        return 1414676814;
    }
}
