/*
 * Protocol state that answers HTTP requests on an open connection, guarded by an inactivity timer.
 * On entry it passes event code 3 to the connection and arms a short timer; each request re-arms
 * it for five minutes, is answered through the HttpService singleton and sent back, and a timeout
 * disconnects the protocol.
 */
package com.jallanor.imageexpo.http;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Protocol;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.core.TimeoutScheduler;
import com.syrolia.rsf.core.Timeoutable;

/**
 * Handles incoming HTTP requests.
 */
class HttpServerProtocol$ReadyState extends ProtocolState implements Timeoutable {
	
	private HttpServerProtocol protocol;
	
	HttpServerProtocol$ReadyState(HttpServerProtocol protocol) {
		
		this.protocol = protocol;
	}
	
	@Override
	public final void onEnter(Message message) {
		
		protocol.connection.handle(new Event(3));
		TimeoutScheduler.schedule(this, 10000); // time out if no request arrives within ten seconds
	}
	
	@Override
	public final void onExit() {
		
		// Cancelling on exit stops a pending timeout from disconnecting after the protocol has
		// left this state.
		TimeoutScheduler.cancel(this);
	}
	
	/**
	 * The message is cast to HttpRequest, and HttpService.initialize must have run first, since
	 * getInstance returns null until then.
	 */
	@Override
	public final void onMessage(Message message) {
		
		// reset timeout
		TimeoutScheduler.schedule(this, 1000 * 60 * 5);
		
		// handle request
		HttpResponse response = HttpService.getInstance().handleRequest((HttpRequest) message);
		
		// send response
		((Protocol) protocol).connection.send(response);
	}
	
	@Override
	public final void onTimeout() {
		
		Log.error("HTTP Connection timeouted");
		protocol.onDisconnect();
	}
	
}
