package com.jallanor.imageexpo.http;

import com.syrolia.log.Log;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.capture.CaptureSettings;
import com.syrolia.rpm.capture.direct.ScreenHelper;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.Resources;
import com.syrolia.rpm.model.ServiceModel;
import com.syrolia.rpm.model.Settings;
import com.syrolia.rpm.model.State;
import com.syrolia.rpm.security.Authenticator;
import com.syrolia.rpm.ui.style.KeyStyle;
import com.syrolia.rpm.ui.style.KeypadStyle;
import com.syrolia.rpm.ui.style.StyleEnumerator;
import com.syrolia.rsf.client.registry.ClientInfo;
import com.syrolia.rsf.client.registry.ServiceRegistry;
import com.syrolia.rsf.core.BytesInputStream;
import com.syrolia.rsf.core.TimerListener;
import com.syrolia.rsf.core.Timers;
import com.syrolia.rsf.core.Version;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.text.MessageFormat;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.xml.sax.SAXException;

/**
 * ImageExpo HTTP Service implementation.
 */
public final class HttpService {
	
	// parameter mapping for full range capture 
	static final int[] paramsDefault =	{1, 1,  3, 1,  1, 0,  3, 0,  5, 0,  6, 0};
	
	// parameter mapping for browser compatible capture
	static final int[] paramsAlt	=	{1, 1,  3, 1,  1, 0,  3, 0,  4, 0,  5, 0};
	
	
	private Graphics2D graphics;
	private BufferedImage frame;
	private byte[] frameBytes;
	private boolean frameReady;
	private static HttpService instance;
	private static Image overlayImage =
		new ImageIcon(AppInfo.OVERLAY_IMAGE).getImage();
	
	ServiceModel model = new ServiceModel();
	StyleEnumerator styles;
	boolean connected;
	
	public HttpService() throws IOException, SAXException {
		
		// initialize resource handling
		Resources.addPath("/data/styles/images/");
		Resources.addPath("/data/common/");
		Resources.addPath("/data/imageexpohttp/");
		styles = new StyleEnumerator("/data/styles/");

		// create an initial frame
		drawFrame(Resources.getImage("disconnected.png"), false);

		// start in the initial state
		model.setState(new InitState(this));
	}
	
	public static void initialize() throws IOException, SAXException {
		
		if (instance == null)
			instance = new HttpService();
	}
	
	public static HttpService getInstance() {
		
		return instance;
	}
	
	public final HttpResponse handleRequest(HttpRequest request) {
		
		if (! request.getMethod().equals("GET") ) {
			Log.warn("Unsupported HTTP request method: " + request.getMethod());
			return new HttpResponse(501, "Not implemented");
		}
		
		HttpResponse response = null;
		if (request.getPath().equals("/")) {
			// index page
			try {
				response = new HttpResponse(200, "OK");
				response.setBody(readResource("/data/imageexpohttp/index.html"), "text/html");
			} catch (IOException ioe) {
				Log.error("Failed reading /data/imageexpohttp/index.html", ioe);
				response = new HttpResponse(404, "Not found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1>" +
						"<p>Installation seems to be incomplete.</p>" +
						"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
						"</body></html>", "text/html");			
			}
		} else if (request.getPath().equalsIgnoreCase("/favicon.ico")) {
			// favicon
			try {
				response = new HttpResponse(200, "OK");
				response.setBody(readResource("/data/imageexpohttp/favicon.png"), "image/png");
			} catch (IOException ioe) {
				Log.error("Failed reading /data/imageexpohttp/favicon.png", ioe);
				response = new HttpResponse(404, "Not found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1>" +
						"<p>Installation seems to be incomplete.</p>" +
						"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
						"</body></html>", "text/html");			
			}
		} else if (request.getPath().equalsIgnoreCase("/frame/png")) {
			// png frame
			response = new HttpResponse(200, "OK");
			if (frameReady) {
				frameBytes = encodeImage(frame, "png");
			}
			response.setBody(frameBytes, "image/png");
		} else if (request.getPath().equalsIgnoreCase("/frame/jpg")) {
			// jpeg frame
			response = new HttpResponse(200, "OK");
			if (frameReady) {
				frameBytes = encodeImage(frame, "jpg");
			}
			response.setBody(frameBytes, "image/jpg");
		} else if (request.getPath().equalsIgnoreCase("/device")) {
			// device configuration
			if (model.getState() instanceof OpenState) {
				String text = "<imageexpo>"
						+ "<device model=\"" + model.getDevice().getName() + "\" serial=\""
						+ model.getConnection().getSerial() + "\"/>"
						+ "</imageexpo>";
				response = new HttpResponse(200, "OK");
				response.setTextBody(text, "text/xml");
			} else {
				response = new HttpResponse(404, "Not Found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1>" +
						"<p>Please connect a device first.</p>" +
						"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
						"</body></html>", "text/html");
			}
		} else if (request.getPath().equalsIgnoreCase("/device/icon")) {
			// device icon
			if (model.getState() instanceof OpenState) {
				response = new HttpResponse(200, "OK");
				response.setBody(model.getDevice().getIcon(), "image/png");
			} else {
				response = new HttpResponse(404, "Not Found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1>" +
						"<p>Please connect a device first.</p>" +
						"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
						"</body></html>", "text/html");
			}
		} else if (request.getPath().equalsIgnoreCase("/device/keypad")) {
			// device keypad
			if (model.getState() instanceof OpenState) {
				StringBuffer b = new StringBuffer();
				b.append("<imageexpo>");
				for (KeyStyle key : styles.getKeypad(model.getScreen().getKeypadId()).getKeys()) {
					b.append("    <key name=\"");
					b.append(key.name);
					b.append("\"/>\n");
				}
				b.append("</imageexpo>");
				response = new HttpResponse(200, "OK");
				response.setTextBody(b.toString(), "text/xml");
			} else {
				response = new HttpResponse(404, "Not Found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1>" +
						"<p>Please connect a device first.</p>" +
						"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
						"</body></html>", "text/html");
			}
		} else if (request.getPath().equalsIgnoreCase("/device/event")) {
			// device events
			if (model.getState() instanceof OpenState) {
				KeypadStyle keypads = styles.getKeypad(model.getScreen().getKeypadId());
				String type = request.getQueryParam("type");
				String key = request.getQueryParam("key");
				if (type.equalsIgnoreCase("press")) {
					KeyStyle data = keypads.getKey(key);
					if (data != null) {
						model.sendKeyEvent(3, data.code);
						response = new HttpResponse(204, "No Content");
					} else {
						// the key name in query string was invalid
						Log.warn("Undefined key pressed: " + key);
						response = new HttpResponse(400, "Bad Request");
						response.setTextBody(
								"<html><body><h1>Bad Request</h1>" +
								"<p>Undefined key name: " + escapeHtml(key) + "</p>" +
								"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
								"</body></html>", "text/html");
					}
				} else if (type.equalsIgnoreCase("release")) {
					KeyStyle data = keypads.getKey(key);
					if (data != null) {
						model.sendKeyEvent(4, data.code);
						response = new HttpResponse(204, "No Content");
					} else {
						// the key name in query string was invalid
						Log.warn("Undefined key released: " + key);
						response = new HttpResponse(400, "Bad Request");
						response.setTextBody(
								"<html><body><h1>Bad Request</h1>" +
								"<p>Undefined key name: " + escapeHtml(key) + "</p>" +
								"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
								"</body></html>", "text/html");
					}
				} else if (type.equalsIgnoreCase("char")) {
					model.sendKeyEvent(0, key.charAt(0));
					response = new HttpResponse(204, "No Content");
				} else {
					// the type in query string was invalid
					Log.warn("Unrecognized type: " + type);
					response = new HttpResponse(400, "Bad Request");
					response.setTextBody(
							"<html><body><h1>Bad Request</h1>" +
							"<p>Unrecognized type: " + escapeHtml(type) + "</p>" +
							"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
							"</body></html>", "text/html");
				}
			} else {
				response = new HttpResponse(404, "Not Found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1>" +
						"<p>Please connect a device first.</p>" +
						"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
						"</body></html>", "text/html");
			}
		} else {
			Log.warn("Unsupported path: " + request.getPath());
			// unsupported, return 404 not found error
			response = new HttpResponse(404, "Not found");
			response.setTextBody(
					"<html><body><h1>Resource not found</h1>" +
					"<p>Unsupported HTTP GET URL.</p>" +
					"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
					"</body></html>", "text/html");
		}
		
		// disable caching
		response.addHeader("Pragma", "no-cache");
		response.addHeader("Cache-Control", "no-cache");
		response.addHeader("Expires", "0");
		
		return response;
	}
	
	// escape text that is echoed back into an HTML page
	private static String escapeHtml(String text) {
		
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	private byte[] readResource(String resource) throws IOException {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = null;
		is = getClass().getResource(resource).openStream();
		int c = 0;
		while (c != -1) {
			c = is.read();
			if (c != -1) {
				bos.write(c);
			}
		}
		is.close();
		return bos.toByteArray();
	}
	
	private synchronized byte[] encodeImage(BufferedImage image, String codec) {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(
				image.getWidth() * image.getHeight());
		try {
			ImageIO.write(image, codec, bos);
		} catch (IOException e) {
			Log.error("Failed encoding image", e);
		}
		frameReady = false;
		return bos.toByteArray();
	}
	
	private synchronized void drawFrame(BufferedImage data,
			boolean showOverlay) {
		
		// resize the canvas to match the image
		ensureCanvas(data.getWidth(), data.getHeight());
		graphics.drawImage(data, 0, 0, null);
		if (showOverlay && ! connected) {
			// draw the overlay image
			graphics.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 1.0f));
			graphics.drawImage(overlayImage, 0, 0,
					data.getWidth(), data.getHeight(), null);
		}
		
		frameReady = true;
	}
	
	private synchronized void drawConnecting(BufferedImage data,
			ClientInfo info) {
		
		// resize the canvas to match the image
		ensureCanvas(data.getWidth(), data.getHeight());
		graphics.drawImage(data, 0, 0, null);
		
		frameReady = true;
		
		// draw icon and name
		try {
			BufferedImage icon =
				(BufferedImage) ImageIO.read(
						new BytesInputStream(info.getIcon()));
			graphics.drawImage(icon, (frame.getWidth() - icon.getWidth()) / 2, 90, null);

			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			String label = "Connecting with";
    		graphics.setColor(Color.BLACK);
    		Font dicnrg10 = Font.createFont(Font.TYPE1_FONT,
    				getClass().getResource("/data/common/dicnrg.pfb").openStream());
    		dicnrg10 = dicnrg10.deriveFont(14.0f);
    		graphics.setFont(dicnrg10);
    		FontMetrics stringMetrics = graphics.getFontMetrics(
    				graphics.getFont());
    		graphics.drawString(label,
    				(int) (frame.getWidth() - stringMetrics.stringWidth(label)) / 2,
    				175);
    		
            dicnrg10 = dicnrg10.deriveFont(Font.BOLD, 24.0f);
            graphics.setFont(dicnrg10);
            stringMetrics = graphics.getFontMetrics(graphics.getFont());
            graphics.drawString(info.getName(),
            		(int) (frame.getWidth() - stringMetrics.stringWidth(info.getName())) / 2,
            		200);

		} catch (Exception e) {
			Log.error("Failed rendering", e);
		}
	}

	private synchronized void ensureCanvas(int width, int height) {
		
		if (frame == null || frame.getWidth() != width
				|| frame.getHeight() != height) {
			frame = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_BGR);
			graphics = frame.createGraphics();
		}
	}
	
	class InitState extends State {
		
		private HttpService service;
		
		InitState(HttpService service) {
			
			this.service = service;
		}
		
		@Override
		public final void enter() throws IOException {
			
			// attempt local connection
			try {
				service.model.connect();
			} catch (ConnectException e) {
				Log.error(MessageFormat.format(
						Messages.get("connect.local.fail.msg"),
						AppInfo.getName()), e);
				return;
			}
		}
		
		@Override
		public final void onConnected() {
			
			service.model.setState(service.new IdleState(service));
		}
	}
	
	class IdleState extends State {
		
		private HttpService service;
		private boolean versionChecked = false;
		
		IdleState(HttpService service) {
			
			this.service = service;
		}
		
		@Override
		public final void enter() {
			
			service.drawFrame(Resources.getImage("disconnected.png"), false);
		}
		
		@Override
		public final void onClientAdded(ServiceRegistry registry, ClientInfo connection) {
			
			onClientUpdated(registry, connection);
		}
		
		@Override
		public final void onClientUpdated(ServiceRegistry registry, ClientInfo connection) {
			
			if (registry.hasService("ScreenAccess")) {
				if (!versionChecked) {
					Version required = new Version("4.0.0");
					if (registry.getService("ScreenAccess").getVersion().compareTo(required) < 0) {
						Log.warn(Messages.get("conn.failed.title") + ": "
							+ Messages.get("conn.failed.version"));
					} else {
						service.model.setState(service.new OpeningState(service,
								registry, connection));
						return;
					}
				}
				versionChecked = true;
			}
		}
	}
	
	class OpeningState extends State {
		
		private HttpService service;
		private String authResult;
		
		OpeningState(HttpService service, ServiceRegistry registry, ClientInfo connection) {
			
			this.service = service;
			service.drawConnecting(Resources.getImage("connecting.png"), connection);
			service.model.open(registry, connection);
		}
		
		@Override
		public final void enter() throws IOException {
			
			service.model.send(service.model.getConnection().createRequest());
		}
		
		@Override
		public final void onResponse(int referenceId, Map data) {
			
			Authenticator rc =
				new Authenticator(5);
			
			String serial = service.model.getConnection().getSerial();
			authResult = rc.compute(AppInfo.PRODUCT_ID, serial,
					"101f5bb4", "3559206");
			service.connected = authResult.equals(data.get(
					Integer.parseInt("3559206")));
			
			service.model.setState(service.new OpenState(service));
		}
		
		@Override
		public final void onDisconnected() {
			
			service.model.setState(service.new IdleState(service));
		}
		
		@Override
		public final void onFailed() {
			
			onDisconnected();
		}
	}
	
	class OpenState extends State implements TimerListener {
		
		private HttpService service;
		private ScreenHelper screenHelper;

		OpenState(HttpService service) {
			
			this.service = service;
			
			if (CaptureSettings.direct) {
				screenHelper = new ScreenHelper();
			}
		}
		
		@Override
		public final void enter() {
			
			service.styles.setDevice(service.model.getDevice().getName(), service.connected);
			
			// start expiry timer if not already connected
			if (!service.connected) {
				Timers.start(this, 1000 * 60 * 2);
			}
			
			// get screen resolution (direct capture must also check that it's supported)
			boolean useDefaultResolution = true;
			if (CaptureSettings.direct) {
				useDefaultResolution = !ScreenHelper.isSupported();
			}
					
			if (useDefaultResolution) {
				int settings = Settings.getCaptureMode();
				int resolution = paramsDefault[settings << 1];
				boolean indirectCompression = paramsDefault[(settings << 1) + 1] == 1;
				if (service.model.getPlatform() == 5) {
					resolution = paramsAlt[settings << 1];
					indirectCompression = paramsAlt[(settings << 1) + 1] == 1;
				}
				service.model.getScreen().configure(resolution, indirectCompression);
				Settings.setCaptureMode(settings);
			} else {
				service.model.getScreen().configure(0, false);
				Dimension s = service.model.getScreen().getResolution(0);
				screenHelper.setOrientation((s.width > s.height) ? 1 : 0);
				screenHelper.start(15, this);
			}
			
		}
		
		@Override
		public final void exit() {
			
			Timers.cancel(this);
			if (screenHelper != null) screenHelper.stop();
			service.model.disconnect();
		}
		
		@Override
		public final void onFrame(int referenceId, BufferedImage data,
				Dimension resolution) {
			
			service.drawFrame(data, true);
		}

		@Override
		public final void onResolutionChanged(int referenceId, Dimension resolution) {
			
			// resize canvas for the new orientation
			service.ensureCanvas(resolution.width, resolution.height);
			screenHelper.setOrientation((resolution.width > resolution.height) ? 1 : 0);
		}

		@Override
		public final void onDisconnected() {
			
			service.model.setState(service.new IdleState(service));
		}
		
		@Override
		public final void onTimeout() {
			
			service.model.setState(service.new ExpiredState(service));
		}
		
	}
	
	class ExpiredState extends State {
		
		private HttpService service;
		
		ExpiredState(HttpService service) {
			
			this.service = service;
		}
		
		@Override
		public final void enter() {
			
			service.drawFrame(Resources.getImage("disconnected.png"), false);
		}
	}
}
