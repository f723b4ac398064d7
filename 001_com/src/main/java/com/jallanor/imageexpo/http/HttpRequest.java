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
import java.util.StringTokenizer;

/**
 * HTTP request message.
 */
public final class HttpRequest implements Message {
    /**
     * Request method.
     */
    private String method;

    /**
     * Requested path.
     */
    private String path;

    /**
     * Requested query.
     */

    private Map<String, String> query = new HashMap<String, String>(4);

    /**
     * Headers map.
     */
    private Map<String, String> headers = new HashMap<String, String>(8);

    /**
     * Ctor.
     */
    HttpRequest() {

    }

    /**
     * @return method
     */
    final String getMethod() {
        return method;
    }

    /**
     * @return path
     */
    final String getPath() {
        return path;
    }

    /**
     * Get query parameter
     *
     * @param name param name
     * @return param value
     */
    final String getQueryParam(final String name) {
        return query.get(name);
    }

    /**
     * Write to stream.
     *
     * @param out stream
     */
    public void write(final DataOutputStream out) throws IOException {
        throw new IOException("not supported");
    }

    /**
     * Read from stream.
     *
     * @param in stream
     * @throws IOException network error
     */
    public void read(final DataInputStream in) throws IOException {
        // The reader buffers ahead, so bytes after the header block may already be consumed and
        // cannot be read from in afterwards. Bytes are decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        /* GET / HTTP/1.1 */
        String line = reader.readLine();
        if (line == null) {
            throw new IOException("stream closed");
        }
        String[] parts = line.split(" ");
        // Method and target are required; the protocol version is optional.
        if ((parts.length < 2) || (parts[1].length() == 0)) {
            throw new IOException("malformed request line");
        }

        method = parts[0];

        /* path ? name = value & name = value */
        StringTokenizer qReader = new StringTokenizer(parts[1], "?&=", true);

        // Delimiters come back as tokens: "/img?a=1&b=2" yields /img, ?, a, =, 1, &, b, =, 2, and
        // the first token is the path.
        path = qReader.nextToken();

        String name = null;
        while (qReader.hasMoreTokens()) {
            String token = qReader.nextToken();
            if ("=".equals(token)) {
                // A value is stored for a name and "="; an empty one ("a=&" or a trailing "a=") is
                // "". A bare name adds nothing, and a repeated name keeps the last value.
                if (name != null) {
                    String value = qReader.hasMoreTokens() ? qReader.nextToken() : "";
                    query.put(URLDecoder.decode(name, "UTF-8"),
                              URLDecoder.decode("&".equals(value) ? "" : value, "UTF-8"));
                }
            } else if (!"?".equals(token) && !"&".equals(token)) {
                name = token;
            }
        }

        /* Headers */
        boolean eof = false;
        do {
            line = reader.readLine();

            if ((line == null) || (line.length() == 0)) {
                eof = true;
            } else {
                // Lines without ": " are dropped, and the value stops at any second ": ". A
                // repeated header keeps the last value. A blank line or end of stream ends the
                // loop.
                parts = line.split("(: )");
                if (parts.length >= 2) {
                    headers.put(parts[0], parts[1]);
                }
            }
        } while (!eof);
    }

    /**
     * String representation.
     *
     * @return string representation
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Method = " + method + "\n");
        sb.append("Path = " + path + "\n");
        sb.append("Query = {\n");
        for (Map.Entry<String, String> entry : query.entrySet()) {
            sb.append("  " + entry.getKey() + ": " + entry.getValue() + "\n");
        }
        sb.append("}\n");
        sb.append("Headers = {\n");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            sb.append("  " + entry.getKey() + ": " + entry.getValue() + "\n");
        }
        sb.append("}\n");
        return sb.toString();
    }
}
