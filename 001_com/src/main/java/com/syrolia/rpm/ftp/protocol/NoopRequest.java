package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.client.service.ServiceMessage;

/**
 * Request with no body of its own; only the service and command ids are sent.
 */
public final class NoopRequest extends ServiceMessage {

    @Override
    public final int getServiceId() {
	return 1179208773;
    }	

    @Override
    public final int getCommandId() {
	return 1094929184;
    }

}
