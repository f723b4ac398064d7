package com.syrolia.rsf.serial;

import com.syrolia.rsf.core.Message;

/**
 * A message that carries a request id; a reply echoes the id of the request it answers.
 */
public abstract class RequestMessage implements Message {

    /**
     * Zero until set; a reply carries the id of the request it answers.
     */
    private int requestId;

    public final int getRequestId() {
        return requestId;
    }

    public final void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
