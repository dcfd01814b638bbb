// Small working replacement for the HBI analytics collector server, which can't be had here. It
// receives the events that midara.analytics.HAController posts as JSON to /events over HTTP on
// this machine, records them in order and prints each one. Start it with
//   java -cp target/classes:<gson jar> com.midara.hbicollector.CollectorServer [port]
// (port 80 by default: the app's settings hbi_protocol and hbi_endpoint give http://localhost).
package com.midara.hbicollector;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectorServer {
    public static final int DEFAULT_PORT = 80;

    private final HttpServer server;
    private final List<Map<String, Object>> events = new ArrayList<>();

    private CollectorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/events", exchange -> {
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = read(exchange.getRequestBody());
                Map<String, Object> event = new Gson().fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
                synchronized (events) {
                    events.add(event);
                    events.notifyAll();
                }
                System.out.println("[collector] " + body);
                status = 200;
            }
            byte[] answer = (status == 200 ? "ok" : "POST only").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public static CollectorServer start(int port) throws IOException {
        return new CollectorServer(port);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * A copy of the events received so far, oldest first.
     */
    public List<Map<String, Object>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * Waits up to timeoutMs for at least count events; returns the events received by then.
     */
    public List<Map<String, Object>> awaitEvents(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (events) {
            while (events.size() < count && System.currentTimeMillis() < end) {
                events.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("[collector] listening on 127.0.0.1:" + port + "/events");
    }
}
