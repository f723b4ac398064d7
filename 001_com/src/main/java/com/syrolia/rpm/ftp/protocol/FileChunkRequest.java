package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.ServiceMessage;

/**
 * One block of an upload. The data is set through the inherited setData.
 */
public final class FileChunkRequest extends ServiceMessage {

    @Override
    public final int getUid() {
        return 1179208773;
    }

    @Override
    public final int getOpcode() {
        return 1414676814;
    }
}
