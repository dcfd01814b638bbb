/*
 * Serves two fixed answers over plain HTTP on loopback port 80 and checks that HA.doHttpsRequest
 * returns the status as text and the body as a string, for a success and for an error status.
 */
package com.midara.analytics;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;

/**
 * What a request to the collector's host gives back: its status and its whole answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HATest {
    private static final String EUROS = String.join("", Collections.nCopies(100, "\u20ac"));
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 80 because HA is given a host without a port; a backlog of 0 uses the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        answer("/euros", 200, EUROS);
        answer("/down", 503, "down for maintenance");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(String path, int status, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, so the EUROS body declares 300, not
            // 100.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /**
     * 128 is not a multiple of three, so chunk edges split characters, and only decoding the bytes
     * as a whole gives EUROS back.
     */
    @Test
    public void answersArriveWholeWithTheirStatus() {
        // 300 bytes of three-byte characters, read 128 bytes at a time.
        assertArrayEquals(new String[]{"200", EUROS},
                HA.doHttpsRequest("localhost", "euros", "http", new String[0], new String[0], null));
        assertArrayEquals(new String[]{"503", "down for maintenance"},
                HA.doHttpsRequest("localhost", "down", "http", new String[0], new String[0], null));
    }
}
