/*
 * Builds an HttpServerProtocol for each connection passed to create. The server given to the
 * constructor is not kept.
 */
package com.jallanor.imageexpo.http;

import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.ProtocolFactory;
import com.syrolia.rsf.core.ProtocolHandler;

final class HttpServerProtocolFactory implements ProtocolFactory {

	HttpServerProtocolFactory(HttpServer server) {
	}


	public final ProtocolHandler create(boolean client, EventHandler connection) {
		return new HttpServerProtocol(connection);
	}

}
