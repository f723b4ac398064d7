/*
 * Builds an HTTP/1.1 response from a status code, reason, headers and an optional body, and
 * serializes it onto a stream. Callers construct it with a status and reason, then add headers or
 * set a body; writeTo emits the status line, the headers, a blank line and the body in that order,
 * while readFrom always throws.
 */
package com.jallanor.imageexpo.http;

import com.syrolia.rsf.core.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Simple HTTP response implementation. This implementation only supports the
 * most basic responses.
 */
public final class HttpResponse implements Message {

	private int statusCode;
	private String reason;
	private Map<String, String> headers = new HashMap<String, String>(8);
	/**
	 * Starts empty, so a response without a body writes nothing after the header block.
	 */
	private byte[] body = new byte[0];
	
	HttpResponse() { }
	
	HttpResponse(int statusCode, String reason) {
		
		this();
		this.statusCode = statusCode;
		this.reason = reason;
	}
	
	final void addHeader(String name, String value) {
		
		headers.put(name, value);
	}
	
	final void setTextBody(String text, String contentType) {
		
		// Text becomes bytes in the platform default charset, so Content-Length counts those bytes
		// rather than characters.
		setBody(text.getBytes(), contentType);
	}
	
	final void setBody(byte[] bytes, String contentType) {
		
		this.body = bytes;
		// Content-Length is the array length, e.g. "5" for a 5-byte body; calling setBody again
		// replaces both headers.
		addHeader("Content-Length", "" + body.length);
		addHeader("Content-Type", contentType);
	}
	
	@Override
	public final void writeTo(DataOutputStream stream)
			throws IOException {
		
		// status line
		stream.writeBytes("HTTP/1.1 " + statusCode + " " + reason + "\r\n");
		// headers
		final Set<Map.Entry<String, String>> entries = headers.entrySet();
		// Headers come out in HashMap iteration order, not in the order they were added.
		for (Map.Entry<String, String> nvp : entries) {
			// writeBytes keeps only the low byte of each char, so header names and values are
			// written as single bytes.
			stream.writeBytes(nvp.getKey() + ": " + nvp.getValue() + "\r\n");
		}
		// separator
		stream.writeBytes("\r\n");
		// message body (optional)
		stream.write(body);
	}

	@Override
	public final void readFrom(DataInputStream stream) throws IOException {
		
		throw new IOException("not supported");
	}
	
	@Override
	public final String toString() {
		
		StringBuffer b = new StringBuffer();
		b.append(statusCode + " " + reason + "\n");
		b.append("Headers = {\n");
		final Set<Map.Entry<String, String>> params = headers.entrySet();
		for (Map.Entry<String, String> nvp : params) {
			b.append("  " + nvp.getKey() + ": " + nvp.getValue() + "\n");
		}
		b.append("}\n");
		return b.toString();
	}
}
