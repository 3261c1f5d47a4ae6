// Stand-in for the app's remote server: serves the files below a root folder over HTTP (GET only,
// no directory listing, nothing outside the root).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class StaticServer {

    private final HttpServer server;

    private StaticServer(HttpServer server) {
        this.server = server;
    }

    /** Serves root on the given port of every local address. */
    public static StaticServer start(File root, int port) throws IOException {
        final Path base = root.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(base, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return new StaticServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(Path base, HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(base)) {
            exchange.sendResponseHeaders(403, -1);
            return;
        }
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = Files.size(file);
        // A length of 0 would mean chunked, -1 means no body (Content-Length: 0).
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        }
    }
}
