package com.syrolia.rsf.server;

import com.syrolia.rsf.core.ConnectionListener;
import com.syrolia.rsf.core.SessionEndpoint;
import com.syrolia.rsf.core.SessionFactory;

final class ProtocolFactory implements SessionFactory
{
    /**
     * Creates a fresh ServerProtocol for each connection.
     */
    public final SessionEndpoint createProtocol(boolean secure, ConnectionListener appListener) {
    	return new ServerProtocol(secure, appListener);
    }
}
