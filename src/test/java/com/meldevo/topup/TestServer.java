/*
 * Serves canned HTTP replies to the app under test and records what it sends. The constructor
 * starts a loopback server and points w4.BASE_URL at it. reply fills a table keyed by exact path,
 * and the single handler logs each request into requests before answering from that table. The
 * static await and the settle method pump Robolectric's main looper between real-time sleeps, so
 * callbacks that the app posts from its network threads actually run. Replies must be registered
 * before the code that makes the call.
 */
package com.meldevo.topup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import unnamed.w4;

/**
 * An HTTP server on loopback that answers each path (with its query) from a table the test fills,
 * records every request, and points the app's w4.BASE_URL at itself.
 */
public final class TestServer implements AutoCloseable {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        /**
         * The raw request URI with its query included, the same form used as the reply key.
         */
        public final String path;
        public final String contentType;
        public final byte[] body;

        Request(String method, String path, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * Written by the server thread and read by the test thread, hence a copy-on-write list.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, so successive tests do not collide.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
            // Recorded before the response goes out, so once the app has a reply, its request is
            // already listed.
            requests.add(new Request(exchange.getRequestMethod(), path,
                    exchange.getRequestHeaders().getFirst("Content-Type"), body));
            // Any path not in the table, including one whose query differs, is answered with 404
            // and an unsuccessful body.
            Object[] reply = replies.getOrDefault(path, new Object[] {404, "{\"success\":false,\"message\":\"no reply set\"}"});
            byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so non-ASCII bodies are
            // framed correctly.
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Static, so each new server overwrites it and only the latest one receives the app's
        // calls.
        w4.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/api/";
    }

    /** Answers GET or POST to /api/{endpoint} with status 200 and this body. */
    public TestServer reply(String endpoint, String body) {
        return reply(endpoint, 200, body);
    }

    public TestServer reply(String endpoint, int status, String body) {
        // A bare name gets the /api/ prefix, while a leading slash means a full path. Registering
        // the same path again replaces the old reply, which tests use to change answers mid-test.
        replies.put(endpoint.startsWith("/") ? endpoint : "/api/" + endpoint, new Object[] {status, body});
        return this;
    }

    /** The requests made to /api/{endpoint}. */
    public List<Request> requestsTo(String endpoint) {
        String path = endpoint.startsWith("/") ? endpoint : "/api/" + endpoint;
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) found.add(request);
        }
        return found;
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    public static void await(BooleanSupplier condition) {
        // A wall-clock deadline, because network threads run in real time rather than on
        // Robolectric's paused clock.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs tasks already posted to the main looper, such as UI updates from network
            // callbacks, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in 5 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets replies that are on their way arrive: waits until no request is in flight for a moment. */
    public void settle() {
        // -1 makes the first pass only record the count, so returning needs one whole 150 ms
        // window with no new request. For example, counts of 3 and then 3 return after about 300
        // ms.
        int seen = -1;
        long deadline = System.currentTimeMillis() + 5000;
        // Unlike await, running out of the five seconds returns without failing.
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling after the sleep runs callbacks for replies that arrived during it, and these
            // may send further requests that the count below picks up.
            shadowOf(Looper.getMainLooper()).idle();
            if (requests.size() == seen) return;
            seen = requests.size();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
