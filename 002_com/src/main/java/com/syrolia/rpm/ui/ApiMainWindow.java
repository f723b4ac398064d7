/*
 * Serves a small HTTP API from the main window. The constructor puts the model in the init state
 * and then starts an HttpServer that sends each request back to handleRequest. GET / always
 * answers with the release version. Every other GET or POST route needs the model to be in the
 * open state. /device and /device/icon describe the connected device, and POST /install hands an
 * uploaded file to InstallCallback. Any other method gets 501, and every other response is marked
 * as not cacheable.
 */
package com.syrolia.rpm.ui;

import java.io.IOException;

import org.xml.sax.SAXException;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.httpapi.HttpRequest;
import com.syrolia.rpm.httpapi.HttpResponse;
import com.syrolia.rpm.httpapi.HttpServer;
import com.syrolia.log.Log;

public final class ApiMainWindow extends MainFrame {
	public ApiMainWindow() throws IOException, SAXException {
		// The state is set before the server is created, so no request can reach handleRequest
		// while the model has no state.
		model.setState(new UIStates$InitState(this));
		HttpServer srv = new HttpServer(8000, 8100, this);
                srv.start();
	}
	
	public final HttpResponse handleRequest(HttpRequest req) {
		HttpResponse resp = null;
		String method = req.getMethod();
		if (method.equals("GET") || method.equals("POST")) {
			// The root path is the only route that answers without a device connection. Its match
			// is exact and case-sensitive, while the device routes below ignore case.
			if (req.getPath().equals("/") && method.equals("GET")) {
				resp = new HttpResponse(200, "OK"); //$NON-NLS-1$
				resp.setTextBody("RPM release v" + AppInfo.getVersion() + " ready", "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				// All routes below read the connected device's data from the model, so any request
				// outside the open state gets a 404 instead.
				if (!(model.getState() instanceof UIStates$OpenState)) {
					resp = new HttpResponse(404, "Not Found"); //$NON-NLS-1$
					resp.setTextBody("<html><body><h1>Resource not found</h1>" + //$NON-NLS-1$
							"<p>No active device connection.</p><br/><hr/><pre>RPM HTTP API</pre></body></html>",  //$NON-NLS-1$
							"text/html");								 //$NON-NLS-1$
				} else {
					if (req.getPath().equalsIgnoreCase("/device") && method.equals("GET")) { //$NON-NLS-1$
						StringBuilder msg = new StringBuilder();
						msg.append("model: ").append(model.getClientEntries().getName()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
						msg.append("serial: ").append(model.getServer().getSerial()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
						// The tags line uses the entry list's own string form as it stands.
						msg.append("tags: ").append(model.getEntryList()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
						resp = new HttpResponse(200, "OK"); //$NON-NLS-1$
						resp.setTextBody(msg.toString(), "text/plain"); //$NON-NLS-1$
					} else if (req.getPath().equalsIgnoreCase("/device/icon") && method.equals("GET")) { //$NON-NLS-1$ //$NON-NLS-2$
						resp = new HttpResponse(200, "OK"); //$NON-NLS-1$
						resp.setBody(model.getClientEntries().getImage(), "image/png"); //$NON-NLS-1$
					} else if (req.getPath().equalsIgnoreCase("/install") && method.equals("POST")) { //$NON-NLS-1$
						String disposition = req.getHeader("Content-Disposition"); //$NON-NLS-1$
						// The file name is the text between the first and second '='. For example,
						// attachment; filename="app.bin" splits into [attachment; filename,
						// "app.bin"], and trim plus quote removal then give app.bin.
						String fname = disposition.split("=")[1].trim(); //$NON-NLS-1$
						fname = fname.replaceAll("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
						byte[] data = req.getBody();
						Log.info("Installation requested: " + fname + " (" + data.length + " bytes)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						InstallCallback callback = new InstallCallback(this);
						// install blocks this request thread until the device reports completion
						// or an error, so the status code reflects the final outcome.
						if (callback.install(data, fname)) {
							resp = new HttpResponse(204, "No Content"); //$NON-NLS-1$
							Log.info("Installation successful"); //$NON-NLS-1$
						} else {
						        resp = new HttpResponse(500, "Internal Server Error"); //$NON-NLS-1$
						        resp.setTextBody(callback.getErrorMessage(), "text/plain"); //$NON-NLS-1$
							Log.severe("Installation failed: " + callback.getErrorMessage()); //$NON-NLS-1$
						}
					} else {
						// Reached for unknown paths and also for known paths with the wrong
						// method, for example POST /device.
						Log.severe("Unsupported path: " + req.getPath()); //$NON-NLS-1$
						resp = new HttpResponse(404, "Not found"); //$NON-NLS-1$
						resp.setTextBody("<html><body><h1>Resource not found</h1>" + //$NON-NLS-1$
								"<p>Unsupported HTTP GET URL.</p><br/><hr/><pre>RPM HTTP API</pre></body></html>",  //$NON-NLS-1$
								"text/html");								 //$NON-NLS-1$
					}
				}
			}
		} else {
			Log.severe("Unsupported HTTP request method: " + req.getMethod()); //$NON-NLS-1$
			HttpResponse notImplemented = new HttpResponse(501, "Not implemented"); //$NON-NLS-1$
			// No body: the length tells the client so, or it waits for the connection to close.
			notImplemented.setHeader("Content-Length", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			return notImplemented;
		}
		// Every branch above assigns resp, so it is non-null here. The 501 reply returned earlier
		// is the only response without these no-cache headers.
		resp.setHeader("Pragma", "no-cache"); //$NON-NLS-1$
		resp.setHeader("Cache-Control", "no-cache"); //$NON-NLS-1$
		resp.setHeader("Expires", "0"); //$NON-NLS-1$
		
		return resp;
	}
}
