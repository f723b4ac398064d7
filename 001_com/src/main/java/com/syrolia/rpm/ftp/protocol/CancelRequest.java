package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.ServiceMessage;

/**
 * Control message sent when an ongoing operation is cancelled.
 */
public final class CancelRequest extends ServiceMessage {

    @Override
    public final int getUid() {
        return 1179208773;
    }

    @Override
    public final int getOpcode() {
        return 1128353347;
    }
}
