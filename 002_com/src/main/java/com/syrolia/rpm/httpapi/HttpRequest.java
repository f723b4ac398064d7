/*
 * Parses one HTTP request from a stream. The request line gives the method, the path and the
 * URL-decoded query parameters, header lines run up to an empty line or the end of the stream, and
 * a body of Content-Length bytes comes last. Getters expose the result; write always throws, so
 * the class only reads.
 */
package com.syrolia.rpm.httpapi;

import com.syrolia.rsf.core.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public final class HttpRequest implements Message {
    private String method;
    private String path;
    private Map<String, String> headers;
    private Map<String, String> query;
    private byte[] body;

    public HttpRequest() {
        headers = new HashMap<String, String>(8);
        query = new HashMap<String, String>(4);
        body = new byte[0];
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getHeader(String aKeyName) {
        return headers.get(aKeyName);
    }

    public String getQueryParam(String aName) {
        return query.get(aName);
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * @param out Stream connection to write message to
     */
    public void write(DataOutputStream out) throws IOException {
        throw new IOException("not supported");
    }


    /**
     * Read message
     * @param in Stream connection to read message from
     */
    public void read(DataInputStream in) throws IOException {
        String line;
        String name;

        line = in.readLine();
        if (line == null) {
            throw new IOException("stream closed");
        }

        // The request line needs at least two space-separated parts, or tk[1] throws; the protocol
        // version after the target is ignored.
        String[] tk = line.split(" ");
        method = tk[0];

        // Decode URL
        StringTokenizer tz = new StringTokenizer(tk[1], "?&=", true);
        // Delimiters are returned as tokens, so /a?x=1&y= yields /a, ?, x, =, 1, &, y, = and the
        // path is /a.
        path = tz.nextToken();
        name = null;

        while (tz.hasMoreTokens()) {
            String token = tz.nextToken();

            if ("?".equals(token) || "&".equals(token)) {
                // separator, nothing to do
            }
            else if ("=".equals(token)) {
                // A trailing = gives an empty value. In x=&y=2 the & is read as the value of x and
                // mapped to empty. A repeated name keeps its last value.
                String value = tz.hasMoreTokens() ? tz.nextToken() : "";
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode("&".equals(value) ? "" : value, "UTF-8"));
            }
            else {
                // A bare name, such as flag in ?flag&y=1, adds no entry; the next name replaces
                // it.
                name = token;
            }
        }

        // Read headers
        boolean quit = false;
        String header;
        while (!quit) {
            header = in.readLine();
            if (header != null && header.length() > 0) {
                tk = header.split("(: )");
                // Header names keep their case, so lookups are case-sensitive; a repeated header
                // keeps its last value.
                headers.put(tk[0], tk[1]);
            }
            else {
                quit = true;
            }
        }

        // Read body maybe ...
        int len = 0;
        // Without this exact header, or with a value of zero or less, the body stays empty; a
        // non-numeric value throws NumberFormatException.
        String contentLength = getHeader("Content-Length");
        if (contentLength != null) {
            len = Integer.parseInt(contentLength);
        }

        if (len > 0) {
            body = readBody(in, len);
        }
    }

    private static byte[] readBody(DataInputStream in, int len) throws IOException {
        // Copies in chunks of at most 8192 bytes, so 20000 bytes need at least three reads: 8192,
        // 8192 and 3616. If the stream ends early, an EOFException is thrown.
        byte[] chunk = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();
        out.append("HTTP-Request = {\n");
        out.append("  Method = " + method + "\n");
        out.append("  Path = " + path + "\n");
        out.append("  Query = {\n");

        Iterator it = query.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            out.append("    " + e.getKey() + ": " + e.getValue()  + "\n");
        }

        out.append("  }\n");
        out.append("  Headers = {\n");

        it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            out.append("    " + e.getKey() + ": " + e.getValue()  + "\n");
        }

        out.append("  }\n");

        out.append("  Body = " + body.length + " bytes\n");

        out.append("}\n");
        return out.toString();
    }
}
