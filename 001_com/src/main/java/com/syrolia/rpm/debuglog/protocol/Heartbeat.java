package com.syrolia.rpm.debuglog.protocol;

import com.syrolia.rsf.client.service.Pdu;

/**
 * A PDU without payload sent by the remote side.
 */
public final class Heartbeat extends Pdu {
     
    /** {@inheritDoc} */
    @Override
    public final int getProtocolId() {
        return 1179208784;
    }
    
    /** {@inheritDoc} */
    @Override
    public final int getPduId() {
        // This PDU is registered with the decoder so it can be parsed. It carries no payload to
        // read.
        return 1094929184;
    }
}
