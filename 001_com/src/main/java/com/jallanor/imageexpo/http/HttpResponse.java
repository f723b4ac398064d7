package com.jallanor.imageexpo.http;

import com.syrolia.rsf.core.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP response message.
 */
public final class HttpResponse implements Message {
    /**
     * HTTP status code and reason.
     */
    private int statusCode;
    private String reason;

    /**
     * Headers map.
     */
    private Map<String, String> headers = new HashMap<String, String>(8);

    /**
     * Starts empty, so a response without setBody writes no body and no Content-Length header.
     */
    private byte[] body = new byte[0];

    /**
     * Ctor.
     */
    HttpResponse() {

    }

    /**
     * Ctor.
     *
     * @param code HTTP status code
     * @param msg  HTTP reason
     */
    HttpResponse(final int code, final String msg) {
        this();
        this.statusCode = code;
        this.reason = msg;
    }

    /**
     * Add HTTP header to response.
     * @param name header name
     * @param value header value
     */
    final void addHeader(final String name, final String value) {
        headers.put(name, value);
    }

    /**
     * Set text body.
     * @param text text to send
     * @param contentType body content type
     */
    final void setTextBody(final String text, final String contentType) {
        // getBytes uses the platform default charset. Content-Length is the byte count, not the
        // character count.
        setBody(text.getBytes(), contentType);
    }

    /**
     * Set bytes body.
     * @param bytes body bytes
     * @param contentType body content type
     */
    final void setBody(final byte[] bytes, final String contentType) {
        // The array is kept, not copied, so changing it later alters the written body without
        // updating Content-Length.
        body = bytes;

        addHeader("Content-Length", "" + body.length);
        addHeader("Content-Type", contentType);
    }

    /**
     * Write to stream.
     *
     * @param out stream
     */
    public void write(final DataOutputStream out) throws IOException {
        /* HTTP/1.1 200 OK */
        out.writeBytes("HTTP/1.1 " + statusCode + " " + reason + "\r\n");

        /* Headers */
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Headers come from a HashMap, so they go out in no fixed order. writeBytes keeps only
            // the low byte of each char, so names and values must be single-byte text.
            out.writeBytes(entry.getKey() + ": " + entry.getValue() + "\r\n");
        }

        /* Empty line */
        out.writeBytes("\r\n");
        /* Message body */
        out.write(body);
    }

    /**
     * Read from stream.
     *
     * @param in stream
     * @throws IOException network error
     */
    public void read(final DataInputStream in) throws IOException {
        throw new IOException("not supported");
    }

    /**
     * String representation.
     *
     * @return string representation
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(statusCode + " " + reason + "\n");
        sb.append("Headers = {\n");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            sb.append("  " + entry.getKey() + ": " + entry.getValue() + "\n");
        }
        sb.append("}\n");
        return sb.toString();
    }
}
