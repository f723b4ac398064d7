/*
 * Builds an HTTP/1.1 response from a status, a reason, headers and a byte body, and writes it out;
 * reading always throws. setBody keeps Content-Length in step with the body, so body changes
 * should go through it.
 */
package com.syrolia.rpm.httpapi;

import com.syrolia.rsf.core.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HttpResponse implements Message {
    private int status;
    private String reason;
    private Map<String, String> headers;
    private byte[] body;

    public HttpResponse() {
        headers = new HashMap<String, String>(8);
        body = new byte[0];
    }

    public HttpResponse(int aStatus, String aReason) {
        this();
        this.status = aStatus;
        this.reason = aReason;
    }

    public void setHeader(String aName, String aValue) {
        headers.put(aName, aValue);
    }

    public void setTextBody(String aBody, String aContentType) {
        // Uses the platform default charset, so Content-Length counts encoded bytes, not
        // characters.
        setBody(aBody.getBytes(), aContentType);
    }

    public void setBody(byte[] aBody, String aContentType) {
        this.body = aBody;
        setHeader("Content-Length", "" + this.body.length);
        setHeader("Content-Type", aContentType);
    }

    /**
     * @param out Stream connection to write message to
     */
    public void write(DataOutputStream out) throws IOException {
        // writeBytes keeps only the low byte of each char, so the status line and headers must be
        // single-byte text. Headers go out in HashMap order, not insertion order.
        out.writeBytes("HTTP/1.1 " + status + " " + reason + "\r\n");

        Iterator it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            out.writeBytes(e.getKey() + ": " + e.getValue() + "\r\n");
        }

        out.writeBytes("\r\n");
        // The body follows the blank line with no framing of its own; its length is given only by
        // the Content-Length header set in setBody.
        out.write(body);
    }


    /**
     * Read message
     * @param in Stream connection to read message from
     */
    public void read(DataInputStream in) throws IOException {
        throw new IOException("not supported");
    }

    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();
        out.append("HTTP-Response = {\n");
        out.append("  Status = " + status + " " + reason + "\n");
        out.append("  Headers = {\n");

        Iterator it = headers.entrySet().iterator();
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
