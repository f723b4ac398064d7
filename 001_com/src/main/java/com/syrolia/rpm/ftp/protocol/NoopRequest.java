/*
 * Request that carries only its protocol and PDU ids and adds no body of its own.
 */
package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.Pdu;

public final class NoopRequest extends Pdu {

    @Override
    public final int getProtocolId() {
	return 1179208773;
    }	

    @Override
    public final int getPduId() {
	return 1094929184;
    }

}
