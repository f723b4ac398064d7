package com.jallanor.imageexpo.http;

import com.syrolia.log.Log;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.platform.Platform;

public class Main {

	/**
	 * ImageExpo HTTP Service CLI
	 * @param args optional port number as the first argument
	 */
	public static void main(String[] args) {

		// load configuration
		Platform.init();
		Config.load(AppInfo.getName() + ".config");

		// initialize services
		int port = 1208;
		if (args.length > 0) {
			// The first argument, when present, must be a decimal integer.
			port = Integer.valueOf(args[0]).intValue();
		}
		try {
			// Must run before the server starts: request handling calls getInstance(), which
			// returns null until this call.
			HttpService.initialize();

			HttpServer server = new HttpServer(port);
			server.start();
		} catch (Exception e) {
			Log.error("Failed to start", e);
			// Any startup failure ends the process with status -1.
			System.exit(-1);
		}
	}
}
