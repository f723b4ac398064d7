/*
 * Serves HTTP GET requests for a device session from one shared instance. It returns static pages,
 * the current screen frame as PNG or JPEG, and the device's model, serial, icon and key names. It
 * also forwards key and character events to the Session. The frame is drawn into an offscreen
 * BufferedImage, and a dirty flag records changes so the encoded bytes are reused until the next
 * draw. Device endpoints answer only while the session state is OpenState; otherwise they return a
 * 404 page.
 */
package com.jallanor.imageexpo.http;

import com.syrolia.log.Log;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.httpapi.HttpRequest;
import com.syrolia.rpm.httpapi.HttpResponse;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.InputMode;
import com.syrolia.rpm.model.Session;
import com.syrolia.rpm.ui.style.Style;
import com.syrolia.rpm.ui.style.StyleElement;
import com.syrolia.rpm.ui.style.StyleManager;
import com.syrolia.rsf.client.registry.Product;
import com.syrolia.rsf.core.ArrayInput;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.xml.sax.SAXException;

public final class ImageExpoHttpService {
	/**
	 * The session's current state decides whether the /device endpoints return data or a "connect
	 * a device first" page.
	 */
	Session deviceModel = new Session();
	/**
	 * Offscreen canvas. ensureCanvas replaces it when the drawn image has a different size, and
	 * graphics is always bound to the current instance.
	 */
	private BufferedImage frame;
	/**
	 * Last encoded frame. It is reused by the /frame endpoints while frameDirty is false and
	 * frameCodec matches the requested format.
	 */
	private byte[] frameBytes;
	private String frameCodec;
	/**
	 * Set by the draw methods and cleared by encodeImage, so it is true exactly when the canvas
	 * changed after the last encoding.
	 */
	private boolean frameDirty;
	private Graphics2D graphics;
	StyleManager styles;
	/**
	 * Set once by initialize; getInstance returns null until then.
	 */
	private static ImageExpoHttpService instance;
	/**
	 * Loaded once, when the class is initialised, and scaled over the whole frame when drawFrame
	 * is asked to dim the screen.
	 */
	private static Image disconnectedOverlay = new ImageIcon(AppInfo.pngImage).getImage();
	/**
	 * When true, drawFrame skips the disconnected overlay even if dimming is requested.
	 */
	boolean overlayDisabled;
	// Pairs of (input mode, flag) indexed by mode; altStateTable is used for keypad type 5
	static final int[] stateTable = new int[] {
		1, 1,
		3, 1,
		1, 0,
		3, 0,
		5, 0,
		6, 0
	};
	/**
	 * Differs from stateTable only for modes 4 and 5, which map to input modes 4 and 5 instead of
	 * 5 and 6.
	 */
	static final int[] altStateTable = new int[] {
		1, 1,
		3, 1,
		1, 0,
		3, 0,
		4, 0,
		5, 0
	};


	/**
	 * Repeated calls keep the first instance. If the constructor throws, instance stays null and
	 * the exception reaches the caller.
	 */
	public static void initialize() throws IOException, SAXException {
		if (instance == null) {
			instance = new ImageExpoHttpService();
		}
	}


	public static ImageExpoHttpService getInstance() {
		return instance;
	}


	/**
	 * Search paths are registered before "disconnected.png" is looked up through ImageCache. That
	 * image is drawn undimmed, so the canvas starts at its size before the session enters its
	 * initial state.
	 */
	public ImageExpoHttpService() throws IOException, SAXException {
		ImageCache.addSearchPath("/data/styles/images/");
		ImageCache.addSearchPath("/data/common/");
		ImageCache.addSearchPath("/data/imageexpohttp/");
		styles = new StyleManager("/data/styles/");
		BufferedImage img = ImageCache.getImage("disconnected.png");
		drawFrame(img, false);
		deviceModel.setState(new InitState(this));
	}


	/**
	 * A non-GET method returns 501 straight away, so that response never gets the no-cache headers
	 * set at the end. "/" is matched case-sensitively, and all other paths ignore case. Every
	 * other branch assigns response before those header calls.
	 */
	public final HttpResponse handleRequest(HttpRequest httpRequest) {
		HttpResponse response = null;

		if (!httpRequest.getMethod().equals("GET")) {
			Log.severe("Unsupported HTTP request method: " + httpRequest.getMethod());
			return new HttpResponse(501, "Not implemented");
		}

		if (httpRequest.getPath().equals("/")) {
			// Index page
			try {
				response = new HttpResponse(200, "OK");
				// On IOException the response is replaced with a 404 page noting an incomplete
				// installation; the favicon branch does the same.
				byte[] data = readResource("/data/imageexpohttp/index.html");
				response.setBody(data, "text/html");
			} catch (IOException e) {
				Log.severeWithCause("Failed reading /data/imageexpohttp/index.html", e);
				response = new HttpResponse(404, "Not found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1><p>Installation seems to be incomplete.</p>"
						+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
						"text/html"
				);
			}
		} else if (httpRequest.getPath().equalsIgnoreCase("/favicon.ico")) {
			try {
				response = new HttpResponse(200, "OK");
				byte[] data = readResource("/data/imageexpohttp/favicon.png");
				response.setBody(data, "image/png");
			} catch (IOException e) {
				Log.severeWithCause("Failed reading /data/imageexpohttp/favicon.png", e);
				response = new HttpResponse(404, "Not found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1><p>Installation seems to be incomplete.</p>"
						+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
						"text/html"
				);
			}
		} else if (httpRequest.getPath().equalsIgnoreCase("/frame/png")) {
			// Output frame as PNG
			response = new HttpResponse(200, "OK");
			// Re-encodes when the canvas changed or when the cached bytes use the other format.
			// Because both formats share one buffer, alternating /frame/png and /frame/jpg
			// requests re-encode every time.
			if (this.frameDirty || !"png".equals(this.frameCodec)) {
				this.frameBytes = encodeImage(frame, "png");
			}
			response.setBody(frameBytes, "image/png");
		} else if (httpRequest.getPath().equalsIgnoreCase("/frame/jpg")) {
			// Output frame as JPEG
			response = new HttpResponse(200, "OK");
			if (this.frameDirty || !"jpg".equals(this.frameCodec)) {
				this.frameBytes = encodeImage(frame, "jpg");
			}
			response.setBody(frameBytes, "image/jpg");
		} else if (httpRequest.getPath().equalsIgnoreCase("/device")) {
			// Output device attributes as XML
			if (this.deviceModel.getState() instanceof OpenState) {
				// Attribute values are concatenated into the XML as returned by the client entries
				// and the server.
				String xml =
						"<imageexpo>"
						+ "<device"
						+ " model=\"" + this.deviceModel.getClientEntries().getName() + "\""
						+ " serial=\"" + this.deviceModel.getServer().getSerialNumber() + "\""
						+ "/>"
						+ "</imageexpo>";
				response = new HttpResponse(200, "OK");
				response.setTextBody(xml, "text/xml");
			} else {
				response = new HttpResponse(404, "Not Found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1><p>Please connect a device first.</p>"
						+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
						"text/html"
				);
			}
		} else if (httpRequest.getPath().equalsIgnoreCase("/device/icon")) {
			// Output device product icon as PNG
			if (this.deviceModel.getState() instanceof OpenState) {
				response = new HttpResponse(200, "OK");
				// The product image bytes are sent unchanged with a PNG content type.
				byte[] png = this.deviceModel.getClientEntries().getImage();
				response.setBody(png, "image/png");
			} else {
				response = new HttpResponse(404, "Not Found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1><p>Please connect a device first.</p>"
						+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
						"text/html"
				);
			}
		} else if (httpRequest.getPath().equalsIgnoreCase("/device/keypad")) {
			// Get keypad keys
			if (this.deviceModel.getState() instanceof OpenState) {
				StringBuffer buf = new StringBuffer();
				buf.append("<imageexpo>");
				// The key list comes from the style named by the screen access, in the order of
				// the style's key collection, one key element per line.
				Style style = this.styles.styleFor(this.deviceModel.getScreenAccess().getStyleName());
				Iterator it = style.getKeys().iterator();
				while (it.hasNext()) {
					StyleElement elem = (StyleElement) it.next();
					buf.append("    <key name=\"");
					buf.append(elem.name);
					buf.append("\"/>\n");
				}
				buf.append("</imageexpo>");
				response = new HttpResponse(200, "OK");
				response.setTextBody(buf.toString(), "text/xml");
			} else {
				response = new HttpResponse(404, "Not Found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1><p>Please connect a device first.</p>"
						+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
						"text/html"
				);
			}
		} else if (httpRequest.getPath().equalsIgnoreCase("/device/event")) {
			// Inject key and character events into the device
			if (this.deviceModel.getState() instanceof OpenState) {
				Style style = this.styles.styleFor(this.deviceModel.getScreenAccess().getStyleName());
				// The value of type is compared ignoring case. A missing type parameter falls
				// through to the "Unrecognized type" branch.
				String type = httpRequest.getQueryParam("type");
				String key = httpRequest.getQueryParam("key");
				if ("press".equalsIgnoreCase(type)) {
					// Press key
					StyleElement elem = style.getKey(key);
					if (elem != null) {
						// Press sends event code 3 with the style element's device code, release
						// sends 4, and char input sends 0.
						this.deviceModel.sendKey(3, elem.deviceCode);
						response = new HttpResponse(204, "No Content");
					} else {
						Log.severe("Undefined key pressed: " + key);
						response = new HttpResponse(400, "Bad Request");
						response.setTextBody(
								"<html><body><h1>Bad Request</h1><p>Undefined key name: "
								+ escapeHtml(key)
								+ "</p>"
								+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
								"text/html"
						);
					}
				} else if ("release".equalsIgnoreCase(type)) {
					// Release key
					StyleElement elem = style.getKey(key);
					if (elem != null) {
						this.deviceModel.sendKey(4, elem.deviceCode);
						response = new HttpResponse(204, "No Content");
					} else {
						Log.severe("Undefined key released: " + key);
						response = new HttpResponse(400, "Bad Request");
						response.setTextBody(
								"<html><body><h1>Bad Request</h1><p>Undefined key name: "
								+ escapeHtml(key)
								+ "</p>"
								+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
								"text/html"
						);
					}
				} else if ("char".equalsIgnoreCase(type)) {
					// Input text
					if (key != null && key.length() > 0) {
						// Only the first character is sent, so key=ab injects just 'a'.
						this.deviceModel.sendKey(0, key.charAt(0));
						response = new HttpResponse(204, "No Content");
					} else {
						response = new HttpResponse(400, "Bad Request");
						response.setTextBody(
								"<html><body><h1>Bad Request</h1><p>Missing key</p>"
								+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
								"text/html"
						);
					}
				} else {
					// When type is null, escapeHtml returns null and the concatenation prints
					// "null".
					Log.severe("Unrecognized type: " + type);
					response = new HttpResponse(400, "Bad Request");
					response.setTextBody(
							"<html><body><h1>Bad Request</h1><p>Unrecognized type: "
							+ escapeHtml(type)
							+ "</p>"
							+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
							"text/html"
					);
				}
			} else {
				response = new HttpResponse(404, "Not Found");
				response.setTextBody(
						"<html><body><h1>Resource not found</h1><p>Please connect a device first.</p>"
						+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
						"text/html"
				);
			}
		} else {
			// Unsupported GET URL - return "Not found" error page
			Log.severe("Unsupported path: " + httpRequest.getPath());
			// Any GET path not matched above ends here and is logged.
			response = new HttpResponse(404, "Not found");
			response.setTextBody(
					"<html><body><h1>Resource not found</h1>"
					+ "<p>Unsupported HTTP GET URL.</p>"
					+ "<br/><hr/><pre>ImageExpo HTTP Service</pre></body></html>",
					"text/html"
			);
		}
		// These headers stop clients caching frames and device state between polls.
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Expires", "0");
		return response;
	}


	// Escapes request text echoed back into HTML pages
	private static String escapeHtml(String text) {
		// Null is returned unchanged so the caller's string concatenation still works.
		if (text == null) {
			return null;
		}
		// Replaces the five HTML-special characters with entities and copies every other
		// character; for example a<b"c becomes a&lt;b&quot;c.
		StringBuffer buf = new StringBuffer(text.length());
		for (int idx = 0; idx < text.length(); idx++) {
			char ch = text.charAt(idx);
			switch (ch) {
				case '<':
					buf.append("&lt;");
					break;
				case '>':
					buf.append("&gt;");
					break;
				case '&':
					buf.append("&amp;");
					break;
				case '"':
					buf.append("&quot;");
					break;
				case '\'':
					buf.append("&#39;");
					break;
				default:
					buf.append(ch);
			}
		}
		return buf.toString();
	}


	/**
	 * Copies the classpath resource one byte at a time until read returns -1, then returns the
	 * collected bytes.
	 */
	private byte[] readResource(String path) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		InputStream is = getClass().getResource(path).openStream();
		int ch = 0;
		while (ch != -1) {
			ch = is.read();
			if (ch != -1) {
				os.write(ch);
			}
		}
		is.close();
		return os.toByteArray();
	}


	/**
	 * Shares the instance lock with the draw methods, so a draw cannot change the canvas partway
	 * through ImageIO.write. The buffer's initial capacity is width times height bytes as a size
	 * estimate. If writing fails, the error is logged and whatever bytes were written are
	 * returned. The dirty flag and codec are updated after the try in either case.
	 */
	private synchronized byte[] encodeImage(BufferedImage img, String format) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(img.getWidth() * img.getHeight());
		try {
			ImageIO.write(img, format, baos);
		} catch (IOException e) {
			Log.severeWithCause("Failed encoding image", e);
		}
		this.frameDirty = false;
		this.frameCodec = format;
		return baos.toByteArray();
	}


	/**
	 * The image is drawn at the origin on a canvas sized to it. SRC_OVER with alpha 1.0 blends the
	 * overlay by its own per-pixel alpha. That composite stays set on graphics for later draws
	 * until ensureCanvas replaces it.
	 */
	private synchronized void drawFrame(BufferedImage img, boolean dimScreen) {
		ensureCanvas(img.getWidth(), img.getHeight());
		this.graphics.drawImage(img, 0, 0, null);
		if (dimScreen && !this.overlayDisabled) {
			this.graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.F));
			this.graphics.drawImage(disconnectedOverlay, 0, 0, img.getWidth(), img.getHeight(), null);
		}
		this.frameDirty = true;
	}


	/**
	 * Background, dirty flag and canvas size are set before the try, so a failure while rendering
	 * still leaves the background as the new frame. The product art is centred at y 90,
	 * "Connecting with" in 14 pt at baseline 175, and the product name in bold 24 pt at baseline
	 * 200. Centring uses (frame width − item width) / 2; a 100-pixel string on a 240-pixel frame
	 * starts at x 70. The Type 1 font is loaded from a resource on each call, and any exception is
	 * logged.
	 */
	private synchronized void drawConnecting(BufferedImage bgImg, Product product) {
		ensureCanvas(bgImg.getWidth(), bgImg.getHeight());

		this.graphics.drawImage(bgImg, 0, 0, null);
		this.frameDirty = true;

		try {
			BufferedImage supportedArt = ImageIO.read(new ArrayInput(product.getImage()));
			this.graphics.drawImage(supportedArt, (this.frame.getWidth() - supportedArt.getWidth()) / 2, 90, null);

			this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			String str = "Connecting with";
			this.graphics.setColor(Color.BLACK);
			Font f = Font.createFont(
					Font.TYPE1_FONT,
					getClass().getResource("/data/common/dicnrg.pfb").openStream()
			);
			this.graphics.setFont(f.deriveFont(14.F));
			FontMetrics metrics = this.graphics.getFontMetrics(this.graphics.getFont());
			this.graphics.drawString(str, (this.frame.getWidth() - metrics.stringWidth(str)) / 2, 175);

			this.graphics.setFont(f.deriveFont(Font.BOLD, 24.F));
			metrics = this.graphics.getFontMetrics(this.graphics.getFont());
			this.graphics.drawString(product.getName(), (this.frame.getWidth() - metrics.stringWidth(product.getName())) / 2, 200);
		} catch (Exception ex) {
			Log.severeWithCause("Failed rendering", ex);
		}
	}


	/**
	 * A new canvas is created only when none exists or the requested size differs. The new
	 * Graphics2D starts without the previous composite, font or rendering hints. TYPE_INT_BGR has
	 * no alpha channel.
	 */
	private synchronized void ensureCanvas(int width, int height) {
		if (this.frame == null ||
				this.frame.getWidth() != width || this.frame.getHeight() != height) {
			this.frame = new BufferedImage(
					width,
					height,
					BufferedImage.TYPE_INT_BGR
			);
			this.graphics = frame.createGraphics();
		}
	}


	/**
	 * Each mode owns two slots starting at index mode × 2. For example, mode 4 reads indices 8 and
	 * 9, giving (5, off) from stateTable or (4, off) from altStateTable when the keypad type is 5.
	 * Modes outside 0–5 index past the tables. InputMode.select receives the original mode, not
	 * the mapped value.
	 */
	private void setInputMode(int mode) {
		int inputMode = stateTable[mode << 1];
		boolean enabled = stateTable[(mode << 1) + 1] == 1;
		if (this.deviceModel.getKeypadType() == 5) {
			inputMode = altStateTable[mode << 1];
			enabled = altStateTable[(mode << 1) + 1] == 1;
		}
		this.deviceModel.getScreenAccess().setInputMode(inputMode, enabled);
		InputMode.select(mode);
	}

}
