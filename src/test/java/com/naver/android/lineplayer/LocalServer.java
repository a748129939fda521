package com.naver.android.lineplayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on this machine's loopback for the tests; it records each request. */
public class LocalServer implements AutoCloseable {

    /**
     * Handlers run on the server's thread while the test reads this list, so a copy-on-write list
     * is used.
     */
    public final List<HttpExchange> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which port() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public void serve(String path, int status, String body, String... headers) {
        server.createContext(path, exchange -> {
            requests.add(exchange);
            // headers is read as name, value pairs. An odd count leaves the last name without a
            // value, and the handler then throws.
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is taken in UTF-8 bytes, not characters. A length of 0, as for an empty
            // body, makes HttpServer use chunked encoding.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
