/*
 * Serves a device's screen and keypad over HTTP: it keeps one rendered frame, encodes it to PNG or
 * JPEG on demand, and turns request parameters into key events on the device. A Session model runs
 * a state machine from InitState through IdleState and OpeningState to OpenState, with
 * ExpiredState after the expiry timer, and each state redraws the shared frame or starts and stops
 * screen access. The frame, its Graphics2D and the cached encoded bytes are shared between state
 * callbacks and handleRequest, and the drawing and encoding methods are synchronized on the
 * service. initialize must run once before getInstance is used.
 */
package com.jallanor.imageexpo.http;

import com.syrolia.log.Log;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.Session;
import com.syrolia.rpm.model.State;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.platform.directshow.VideoCapture;
import com.syrolia.rpm.ui.style.Style;
import com.syrolia.rpm.ui.style.StyleElement;
import com.syrolia.rpm.ui.style.StyleManager;
import com.syrolia.rpm.util.TokenHasher;
import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.Product;
import com.syrolia.rsf.core.ArrayInput;
import com.syrolia.rsf.core.TimeoutScheduler;
import com.syrolia.rsf.core.Timeoutable;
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
	
	
	/**
	 * Graphics of the current frame; ensureCanvas replaces it with each new image, so rendering
	 * settings do not survive a resize.
	 */
	private Graphics2D graphics;
	private BufferedImage frame;
	/**
	 * Last encoded frame, reused while the frame is unchanged and the same codec is requested.
	 */
	private byte[] frameBytes;
	private String frameCodec;
	/**
	 * Set after each redraw and cleared by encodeImage; true means frameBytes is stale.
	 */
	private boolean frameReady;
	/**
	 * Stays null until initialize runs.
	 */
	private static HttpService instance;
	private static Image overlayImage =
		new ImageIcon(AppInfo.OVERLAY_IMAGE).getImage();
	
	Session model = new Session();
	StyleManager styles;
	/**
	 * Set by the token check in OpeningState; while it is false, frames get the overlay and
	 * OpenState arms the expiry timer.
	 */
	boolean connected;
	
	public HttpService() throws IOException, SAXException {
		
		// initialize resource handling
		ImageCache.addSearchPath("/data/styles/images/");
		ImageCache.addSearchPath("/data/common/");
		ImageCache.addSearchPath("/data/imageexpohttp/");
		// After the styles load, the constructor draws the disconnected image, so frame is
		// non-null before any /frame request, and only then enters InitState.
		styles = new StyleManager("/data/styles/");

		// create an initial frame
		drawFrame(ImageCache.getImage("disconnected.png"), false);

		// start in the initial state
		model.setState(new InitState(this));
	}
	
	public static void initialize() throws IOException, SAXException {
		
		// A second call keeps the existing instance, so the service and its session are created
		// once.
		if (instance == null)
			instance = new HttpService();
	}
	
	public static HttpService getInstance() {
		
		return instance;
	}
	
	/**
	 * Dispatches on the path and returns a response that always carries the no-cache headers. Only
	 * GET is served; "/" must match exactly, while the other paths ignore case. The /device paths
	 * answer 404 unless the session is in OpenState, missing resources give a 404 page and bad
	 * event parameters give a 400 page.
	 */
	public final HttpResponse handleRequest(HttpRequest request) {
		
		if (! request.getMethod().equals("GET") ) {
			Log.warn("Unsupported HTTP request method: " + request.getMethod());
			// The length is set by hand because no body is set, and only setBody adds
			// Content-Length.
			HttpResponse response = new HttpResponse(501, "Not implemented");
			response.addHeader("Content-Length", "0");
			return response;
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
			// Re-encode when a new frame was drawn or the cache holds the other codec: a second
			// PNG request with no redraw between reuses the bytes, while a following JPEG request
			// re-encodes.
			if (frameReady || !"png".equals(frameCodec)) {
				frameBytes = encodeImage(frame, "png");
			}
			response.setBody(frameBytes, "image/png");
		} else if (request.getPath().equalsIgnoreCase("/frame/jpg")) {
			// jpeg frame
			response = new HttpResponse(200, "OK");
			if (frameReady || !"jpg".equals(frameCodec)) {
				frameBytes = encodeImage(frame, "jpg");
			}
			response.setBody(frameBytes, "image/jpg");
		} else if (request.getPath().equalsIgnoreCase("/device")) {
			// device configuration
			if (model.getState() instanceof OpenState) {
				String text = "<imageexpo>"
						+ "<device model=\"" + model.getClientEntries().getName() + "\" serial=\""
						+ model.getServer().getSerial() + "\"/>"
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
				response.setBody(model.getClientEntries().getImage(), "image/png");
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
				// Lists the key names of the style matching the device's current frame size, one
				// key element per key.
				for (StyleElement key : styles.styleFor(model.getScreenAccess().getFrameSize(0)).getKeys()) {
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
				Style keypads = styles.styleFor(model.getScreenAccess().getFrameSize(0));
				String type = request.getQueryParam("type");
				String key = request.getQueryParam("key");
				// press and release look up the named key and send code 3 or 4 with its device
				// code; char sends code 0 with the first character only, so key=ab sends 'a'.
				if ("press".equalsIgnoreCase(type)) {
					StyleElement data = keypads.getKey(key);
					if (data != null) {
						model.sendKey(3, data.deviceCode);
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
				} else if ("release".equalsIgnoreCase(type)) {
					StyleElement data = keypads.getKey(key);
					if (data != null) {
						model.sendKey(4, data.deviceCode);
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
				} else if ("char".equalsIgnoreCase(type)) {
					if (key != null && key.length() > 0) {
						model.sendKey(0, key.charAt(0));
						response = new HttpResponse(204, "No Content");
					} else {
						// the char in query string was missing or empty
						response = new HttpResponse(400, "Bad Request");
						response.setTextBody(
								"<html><body><h1>Bad Request</h1>" +
								"<p>Missing key</p>" +
								"<br/><hr/><pre>ImageExpo HTTP Service</pre>" +
								"</body></html>", "text/html");
					}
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
		
		// A missing query parameter arrives as null and is returned as null, which the callers'
		// concatenation prints as "null".
		if (text == null) {
			return null;
		}
		// '&' is replaced first so the ampersands of entities added afterwards are not escaped
		// again: "<a&b>" becomes "&lt;a&amp;b&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Copies a classpath resource into memory one byte at a time; read errors propagate as
	 * IOException, which the callers turn into a 404 page.
	 */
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
		
		// The initial capacity is one byte per pixel, e.g. 76800 for 320x240; the stream grows if
		// the encoding needs more.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(
				image.getWidth() * image.getHeight());
		try {
			ImageIO.write(image, codec, bos);
		} catch (IOException e) {
			// On an encoder failure the error is logged and whatever was written, possibly
			// nothing, is still returned and cached.
			Log.error("Failed encoding image", e);
		}
		// Marks the cache as current for this codec, so handleRequest reuses it until the next
		// redraw.
		frameReady = false;
		frameCodec = codec;
		return bos.toByteArray();
	}
	
	/**
	 * Draws an image onto the shared frame, adds the overlay scaled to the full frame only when
	 * showOverlay is set and connected is false, then flags the frame for re-encoding.
	 */
	private synchronized void drawFrame(BufferedImage data,
			boolean showOverlay) {
		
		// resize the canvas to match the image
		ensureCanvas(data.getWidth(), data.getHeight());
		graphics.drawImage(data, 0, 0, null);
		if (showOverlay && ! connected) {
			// draw the overlay image
			graphics.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 1.0f));
			// SRC_OVER at full alpha draws the overlay over the frame with the overlay's own
			// transparency.
			graphics.drawImage(overlayImage, 0, 0,
					data.getWidth(), data.getHeight(), null);
		}
		
		frameReady = true;
	}
	
	/**
	 * Draws the connecting screen: a background, the product icon centred horizontally at y 90,
	 * and two centred lines of text with baselines at 175 and 200.
	 */
	private synchronized void drawConnecting(BufferedImage data,
			Product info) {
		
		// resize the canvas to match the image
		ensureCanvas(data.getWidth(), data.getHeight());
		graphics.drawImage(data, 0, 0, null);
		
		// The flag is set before the icon and text are drawn, so if they fail the background alone
		// is still served as a new frame.
		frameReady = true;
		
		// draw icon and name
		try {
			BufferedImage icon =
				ImageIO.read(
						new ArrayInput(info.getImage()));
			// Centring example: a 320-wide frame and a 64-wide icon give x = (320 - 64) / 2 = 128;
			// the text lines use the same formula with the string width.
			graphics.drawImage(icon, (frame.getWidth() - icon.getWidth()) / 2, 90, null);

			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			String label = "Connecting with";
    		graphics.setColor(Color.BLACK);
    		// The Type 1 font is loaded from the classpath on every call, sized to 14 points for
    		// the label, then derived in bold at 24 points for the product name.
    		Font font = Font.createFont(Font.TYPE1_FONT,
    				getClass().getResource("/data/common/dicnrg.pfb").openStream());
    		font = font.deriveFont(14.0f);
    		graphics.setFont(font);
    		FontMetrics stringMetrics = graphics.getFontMetrics(
    				graphics.getFont());
    		graphics.drawString(label,
    				(frame.getWidth() - stringMetrics.stringWidth(label)) / 2,
    				175);
    		
            font = font.deriveFont(Font.BOLD, 24.0f);
            graphics.setFont(font);
            stringMetrics = graphics.getFontMetrics(graphics.getFont());
            graphics.drawString(info.getName(),
            		(frame.getWidth() - stringMetrics.stringWidth(info.getName())) / 2,
            		200);

		} catch (Exception e) {
			// A failure while decoding the icon, loading the font or drawing text is logged, and
			// whatever was already drawn stays in the frame.
			Log.error("Failed rendering", e);
		}
	}

	/**
	 * Replaces the frame and its Graphics only when the size differs, so a resize drops the old
	 * pixels along with any rendering hint or composite set earlier, while a same-size call keeps
	 * both.
	 */
	private synchronized void ensureCanvas(int width, int height) {
		
		if (frame == null || frame.getWidth() != width
				|| frame.getHeight() != height) {
			frame = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_BGR);
			graphics = frame.createGraphics();
		}
	}
	
	/**
	 * Start state: enter tries a local connection and, on ConnectException, logs the formatted
	 * message and returns; onEnter switches the session to a new IdleState.
	 */
	class InitState extends State {
		
		private HttpService service;
		
		InitState(HttpService service) {
			
			this.service = service;
		}
		
		@Override
		public final void enter() throws IOException {
			
			// attempt local connection
			try {
				service.model.connectLocal();
			} catch (ConnectException e) {
				Log.error(MessageFormat.format(
						Messages.getString("connect.local.fail.msg"),
						AppInfo.getName()), e);
				return;
			}
		}
		
		@Override
		public final void onEnter() {
			
			service.model.setState(service.new IdleState(service));
		}
	}
	
	/**
	 * Shows the disconnected image and waits for a device offering ScreenAccess at version 4.0.0
	 * or later before opening it.
	 */
	class IdleState extends State {
		
		private HttpService service;
		private boolean versionChecked = false;
		
		IdleState(HttpService service) {
			
			this.service = service;
		}
		
		@Override
		public final void enter() {
			
			service.drawFrame(ImageCache.getImage("disconnected.png"), false);
		}
		
		@Override
		public final void onConnect(Device device, Product product) {
			
			onUpdate(device, product);
		}
		
		@Override
		public final void onUpdate(Device device, Product product) {
			
			// Updates from a device without ScreenAccess are ignored and leave versionChecked
			// unset.
			if (device.findService("ScreenAccess") != null) {
				// Only the first ScreenAccess update is checked: version 3.2.0 logs a warning once
				// and sets the flag so later updates are skipped, while 4.0.0 or above moves to
				// OpeningState before the flag is set; each new IdleState starts with it cleared.
				if (!versionChecked) {
					Version required = new Version("4.0.0");
					if (device.findService("ScreenAccess").getVersion().compareTo(required) < 0) {
						Log.warn(Messages.getString("conn.failed.title") + ": "
							+ Messages.getString("conn.failed.version"));
					} else {
						service.model.setState(service.new OpeningState(service,
								device, product));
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
		
		/**
		 * The connecting screen is drawn and the registries stored when the state is created,
		 * before the session switches to it.
		 */
		OpeningState(HttpService service, Device registry, Product connection) {
			
			this.service = service;
			service.drawConnecting(ImageCache.getImage("connecting.png"), connection);
			service.model.setRegistries(registry, connection);
		}
		
		@Override
		public final void enter() throws IOException {
			
			// Starts screen access with the server's unique id; the state then waits for onKeyMap,
			// while onStart or onStop fall back to IdleState.
			service.model.startScreenAccess(service.model.getServer().getUniqueId());
		}
		
		@Override
		public final void onKeyMap(int referenceId, Map data) {
			
			// Computes a token from the application's key bytes, the server serial and two fixed
			// strings, and sets connected when it equals the map entry keyed by the integer form
			// of the same numeric string; the session moves to OpenState whether or not they
			// match.
			TokenHasher rc =
				new TokenHasher(5);
			
			String serial = service.model.getServer().getSerial();
			authResult = rc.computeToken(AppInfo.keyBytes, serial,
					"101f5bb4", "3559206");
			service.connected = authResult.equals(data.get(
					Integer.parseInt("3559206")));
			
			service.model.setState(service.new OpenState(service));
		}
		
		@Override
		public final void onStart() {
			
			service.model.setState(service.new IdleState(service));
		}
		
		@Override
		public final void onStop() {
			
			onStart();
		}
	}
	
	/**
	 * Open screen session: picks a keypad layout, chooses between Windows video capture and the
	 * session's quality settings, and redraws the frame on each onFrame callback. Without the
	 * connected flag it arms a two-minute timer that leads to ExpiredState, and exit cancels the
	 * timer and stops capture and screen access.
	 */
	class OpenState extends State implements Timeoutable {
		
		private HttpService service;
		private VideoCapture screenHelper;

		OpenState(HttpService service) {
			
			this.service = service;
			
			// VideoCapture is created only on Windows, so screenHelper stays null elsewhere and
			// exit and onFrameSize check it before use.
			if (Platform.isWindows) {
				screenHelper = new VideoCapture();
			}
		}
		
		@Override
		public final void enter() {
			
			service.styles.selectLayout(service.model.getClientEntries().getName(), service.connected);
			
			// start expiry timer if not already connected
			if (!service.connected) {
				TimeoutScheduler.schedule(this, 1000 * 60 * 2);
			}
			
			// get screen resolution (direct capture must also check that it's supported)
			boolean useDefaultResolution = true;
			if (Platform.isWindows) {
				// Direct capture is used only on Windows with a capture device present; otherwise
				// the quality tables decide.
				useDefaultResolution = !VideoCapture.isDeviceAvailable();
			}
					
			if (useDefaultResolution) {
				int quality = Config.getQuality();
				// Each quality owns the entries at 2*quality and 2*quality+1: quality 2 reads
				// paramsDefault[4] = 1 as resolution and paramsDefault[5] = 0, so indirect
				// compression is off; qualities 0 to 5 fit the 12-entry tables.
				int resolution = paramsDefault[quality << 1];
				boolean indirectCompression = paramsDefault[(quality << 1) + 1] == 1;
				// Keypad type 5 reads paramsAlt instead, which differs from paramsDefault only for
				// qualities 4 and 5.
				if (service.model.getKeypadType() == 5) {
					resolution = paramsAlt[quality << 1];
					indirectCompression = paramsAlt[(quality << 1) + 1] == 1;
				}
				service.model.getScreenAccess().setQuality(resolution, indirectCompression);
				Config.setQuality(quality);
			} else {
				service.model.getScreenAccess().setBoolOption(0, false);
				Dimension s = service.model.getScreenAccess().getFrameSize(0);
				// Mode 1 is chosen for a frame wider than tall and 0 otherwise; onFrameSize
				// updates it on each size change.
				screenHelper.setMode((s.width > s.height) ? 1 : 0);
				screenHelper.start(15, this);
			}
			
		}
		
		@Override
		public final void exit() {
			
			TimeoutScheduler.cancel(this);
			if (screenHelper != null) screenHelper.stop();
			service.model.stopScreenAccess();
		}
		
		@Override
		public final void onFrame(int referenceId, BufferedImage data,
				Dimension resolution) {
			
			// Session frames ask for the overlay, which drawFrame adds only while connected is
			// false.
			service.drawFrame(data, true);
		}

		@Override
		public final void onFrameSize(int referenceId, Dimension resolution) {
			
			// resize canvas for the new orientation
			service.ensureCanvas(resolution.width, resolution.height);
			if (screenHelper != null) screenHelper.setMode((resolution.width > resolution.height) ? 1 : 0);
		}

		@Override
		public final void onStart() {
			
			service.model.setState(service.new IdleState(service));
		}
		
		/**
		 * Reached only through the timer that enter arms when connected is false.
		 */
		@Override
		public final void onTimeout() {
			
			service.model.setState(service.new ExpiredState(service));
		}
		
	}
	
	/**
	 * State after expiry: it overrides only enter, which redraws the disconnected image.
	 */
	class ExpiredState extends State {
		
		private HttpService service;
		
		ExpiredState(HttpService service) {
			
			this.service = service;
		}
		
		@Override
		public final void enter() {
			
			service.drawFrame(ImageCache.getImage("disconnected.png"), false);
		}
	}
}
