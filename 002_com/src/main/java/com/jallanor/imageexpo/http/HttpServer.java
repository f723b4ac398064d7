package com.jallanor.imageexpo.http;

import com.syrolia.rsf.connectivity.TcpDispatcherThread;

import java.io.IOException;

/**
 * ImageExpo HTTP service acceptor.
 */
public final class HttpServer {
	private int port;


	/**
	 * Initializes a ImageExpo HTTP server.
	 */
	HttpServer(int port) {
		this.port = port;
	}



	/**
	 * Starts this ImageExpo HTTP server.
	 */
	public final void start() throws IOException {
		// Each call builds a new dispatcher on the stored port and hands this server to the
		// factory.
		TcpDispatcherThread dispatcher = new TcpDispatcherThread(
			new HttpServerProtocolFactory(this),
			this.port
		);
		// the acceptor keeps the service process alive once main returns
		dispatcher.setDaemon(false);
		dispatcher.start();
	}

}
