package com.syrolia.rpm.httpapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** Request lines of the RPM HTTP API read into path and query. */
class HttpRequestTest {

    /**
     * Wraps the target in a full GET request with one header and the blank line that ends the
     * headers; ISO-8859-1 keeps every character one byte.
     */
    static HttpRequest read(String target) throws Exception {
        HttpRequest request = new HttpRequest();
        request.read(new DataInputStream(new ByteArrayInputStream(
                ("GET " + target + " HTTP/1.1\r\nHost: x\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1))));
        return request;
    }

    @Test
    void emptyQueryValuesReadAsEmpty() throws Exception {
        // An empty value must read as "" both before another pair and at the end of the query.
        HttpRequest middle = read("/device?a=&b=2");
        assertEquals("/device", middle.getPath());
        assertEquals("", middle.getQueryParam("a"));
        assertEquals("2", middle.getQueryParam("b"));
        // %20 decodes to a space inside a value.
        HttpRequest end = read("/device?b=%20x&a=");
        assertEquals(" x", end.getQueryParam("b"));
        assertEquals("", end.getQueryParam("a"));
    }
}
