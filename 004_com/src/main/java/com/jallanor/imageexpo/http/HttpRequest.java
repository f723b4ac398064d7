/*
 * Parses an HTTP request head from a stream into a method, a path, URL-decoded query parameters
 * and headers, which the service then reads through the package-private getters. readFrom fills
 * the fields on a fresh instance, and writeTo always throws because a request is only ever read.
 */
package com.jallanor.imageexpo.http;

import com.syrolia.rsf.core.Message;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Simple HTTP request implementation. Request bodies (e.g. POST) are not
 * supported.
 */
public final class HttpRequest implements Message {

	private String method;
	private String path;
	/**
	 * Keys and values are stored URL-decoded as UTF-8, and a repeated key keeps only its last
	 * value.
	 */
	private Map<String, String> query = new HashMap<String, String>(4);
	private Map<String, String> headers = new HashMap<String, String>(8);

	HttpRequest() { }
	
	final String getMethod() {
		
		return method;
	}
	
	final String getPath() {
		
		return path;
	}
	
	/**
	 * Returns null when the query string did not carry the parameter.
	 */
	final String getQueryParam(String name) {
		
		return query.get(name);
	}
	
	@Override
	public final void writeTo(DataOutputStream stream)
			throws IOException {
		
		throw new IOException("not supported");
	}

	@Override
	public final void readFrom(DataInputStream stream) throws IOException {
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stream));
		
		// first line is the request line
		String line = reader.readLine();
		if (line == null) {
			throw new IOException("stream closed");
		}
		// The line must contain a space, since parts[1] is taken as the request target, e.g.
		// "/device/event?type=press&key=ok"; any protocol version after it is ignored.
		String[] parts = line.split(" ");
		method = parts[0];
		// Returning the delimiters as tokens lets the loop tell keys from values: "/a?x=1&y="
		// yields /a ? x = 1 & y =, which stores x=1 and y="" because nothing follows the last '='.
		StringTokenizer st = new StringTokenizer(parts[1], "?&=", true);
		path = st.nextToken();
		String key = null;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (! ("?".equals(token)) && ! ("&".equals(token))) {
				if ("=".equals(token)) {
					// An '&' right after '=' means an empty value, as in "x=&y=2": it is stored as
					// "" and that '&' is consumed here, so the next token is the key y.
					String value = st.hasMoreTokens() ? st.nextToken() : "";
					query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode("&".equals(value) ? "" : value, "UTF-8"));
				} else {
					// A key with no '=' after it is only held until the next key replaces it, so
					// it never reaches the map.
					key = token;
				}
			}
		}
		// following lines are headers
		boolean headersReceived = false;
		while (! headersReceived) {
			line = reader.readLine();
			if (line != null && line.length() > 0) {
				// Each header line is split at ': ', and the name and the text up to any second ':
				// ' are kept; a line must contain ': ' to give two parts.
				String nameValue[] = line.split("(: )");
				headers.put(nameValue[0], nameValue[1]);
			} else {
				// An empty line or the end of the stream ends the head, and any body bytes stay
				// unread.
				headersReceived = true;
			}
		}
	}
	
	@Override
	public final String toString() {
		
		StringBuffer b = new StringBuffer();
		b.append("Method = " + method + "\n");
		b.append("Path = " + path + "\n");
		b.append("Query = {\n");
		final Set<Map.Entry<String, String>> queryParams = query.entrySet();
		for (Map.Entry<String, String> nvp : queryParams) {
			b.append("  " + nvp.getKey() + ": " + nvp.getValue() + "\n");
		}
		b.append("}\n");
		b.append("Headers = {\n");
		final Set<Map.Entry<String, String>> params = headers.entrySet();
		for (Map.Entry<String, String> nvp : params) {
			b.append("  " + nvp.getKey() + ": " + nvp.getValue() + "\n");
		}
		b.append("}\n");
		return b.toString();
	}
}
