/*
 * Implements the core protocol factory by building a ServerProtocol from the secure flag and
 * listener.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.ProtocolHandler;

final class ProtocolFactory implements com.syrolia.rsf.core.ProtocolFactory
{
    public final ProtocolHandler create(boolean secure, EventHandler appListener) {
    	return new ServerProtocol(secure, appListener);
    }
}
