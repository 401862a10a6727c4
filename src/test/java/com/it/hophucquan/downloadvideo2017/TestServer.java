/*
 * Serves byte arrays registered with serve over HTTP on a free local port, answering unknown paths
 * with 404. One handler on "/" takes every request and looks bodies up by path only, so query
 * strings are ignored. It writes in 4096-byte chunks, sleeping chunkDelayMs between them. Bodies
 * may be added after start.
 */
package com.it.hophucquan.downloadvideo2017;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * A server on 127.0.0.1 for the tests: serves the given bodies by path, honours "Range: bytes=N-",
 * and sends slowly when asked so that a download can be paused half way.
 */
public class TestServer {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new HashMap<>();
    /**
     * Volatile because tests set it while server threads read it between chunks.
     */
    public volatile int chunkDelayMs = 0;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            int from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                // Only the number before '-' is read, so any end offset is ignored. For
                // "bytes=1000-" on 40000 bytes, it sends bytes 1000 to 39999 with Content-Range
                // "bytes 1000-39999/40000" and status 206.
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.close();
                return;
            }
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < body.length; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    out.flush();
                    if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs);
                }
            } catch (IOException | InterruptedException ignored) {
                // the client went away: a paused download
            }
        });
        server.start();
    }

    public String serve(String path, byte[] body) {
        bodies.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + i / 7);
        return data;
    }
}
