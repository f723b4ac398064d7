package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.Pdu;

/**
 * Control message sent when an ongoing operation is cancelled.
 */
public final class CancelRequest extends Pdu {

    @Override
    public final int getProtocolId() {
        return 1179208773;
    }

    @Override
    public final int getPduId() {
        return 1128353347;
    }
}
