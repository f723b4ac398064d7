package com.jallanor.imageexpo.http;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.ControlMessage;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.core.TimerListener;
import com.syrolia.rsf.core.Timers;

/**
 * Handles incoming HTTP requests.
 */
class HttpServerProtocol$ReadyState extends ProtocolState implements TimerListener {
	
	private HttpServerProtocol protocol;
	
	HttpServerProtocol$ReadyState(HttpServerProtocol protocol) {
		
		this.protocol = protocol;
	}
	
	@Override
	public final void onEnter(Message message) {
		
		protocol.control.send(new ControlMessage(3));
		Timers.start(this, 10000); // time out if no request arrives within ten seconds
	}
	
	@Override
	public final void onExit() {
		
		Timers.cancel(this);
	}
	
	@Override
	public final void onMessage(Message message) {
		
		// reset timeout
		Timers.start(this, 1000 * 60 * 5);
		
		// handle request
		HttpResponse response = HttpService.getInstance().handleRequest((HttpRequest) message);
		
		// send response
		protocol.output.send(response);
	}
	
	@Override
	public final void onTimeout() {
		
		Log.error("HTTP Connection timeouted");
		protocol.close();
	}
	
}
