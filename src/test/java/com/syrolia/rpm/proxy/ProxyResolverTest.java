package com.syrolia.rpm.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import org.junit.jupiter.api.Test;

/** Fetching a page directly from a local HTTP server. */
class ProxyResolverTest {

    @Test
    void aResponseWithoutContentLengthIsReadToItsEnd() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // length 0: the body is sent chunked
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("request sent".getBytes());
            }
        });
        server.start();
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/");
            // With no Content-Length the fetch must read the chunked body to its end and not stop
            // early.
            assertEquals("request sent", new ProxyResolver().fetchContent(url));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aServerThatNeverAnswersEndsTheFetch() throws Exception {
        // The socket listens but never accepts or writes, so the connection is made and no
        // response ever comes.
        try (ServerSocket silent = new ServerSocket(0)) {
            URL url = new URL("http://localhost:" + silent.getLocalPort() + "/");
            // The fetch must give up by itself with an IOException; the 20 s limit fails the test
            // instead of letting it hang.
            assertTimeoutPreemptively(Duration.ofSeconds(20),
                    () -> assertThrows(IOException.class, () -> new ProxyResolver().fetchContent(url)));
        }
    }
}
