package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the remote servers the app calls (level list, level update file, card and help
 * images, push notice pictures, data-error reports). JDK only; the app reaches it through the
 * JVM's http.proxyHost / http.proxyPort, so the request line carries the absolute URL and the
 * Host header names the server asked for.
 * GET  http://HOST[:port]/PATH  answers the file FOLDER/HOST/PATH (404 where there is none).
 * POST http://HOST[:port]/PATH  stores the body as a new file in FOLDER/HOST/PATH/.
 * Run: java stubs/standin/ServerStandIn.java PORT FOLDER
 */
public class ServerStandIn {
    private static final AtomicLong counter = new AtomicLong();

    public static HttpServer start(int port, final Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder.toAbsolutePath().normalize());
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, new byte[0], null);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path root) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) host = exchange.getRequestURI().getHost();
        if (host == null) host = "localhost";
        host = host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Path file = root.resolve(host).resolve(path == null ? "" : path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root.resolve(host))) {
            reply(exchange, 403, new byte[0], null);
            return;
        }
        String method = exchange.getRequestMethod();
        System.out.println(method + " " + host + path);
        if ("POST".equals(method) || "PUT".equals(method)) {
            Files.createDirectories(file);
            Path stored = file.resolve(System.currentTimeMillis() + "-" + counter.incrementAndGet());
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, stored);
            }
            reply(exchange, 200, stored.getFileName().toString().getBytes("UTF-8"), "text/plain");
        } else if (Files.isRegularFile(file)) {
            reply(exchange, 200, Files.readAllBytes(file), URLConnection.guessContentTypeFromName(file.toString()));
        } else {
            reply(exchange, 404, new byte[0], null);
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "server");
        start(port, folder);
        System.out.println("Serving " + folder.toAbsolutePath() + " on 127.0.0.1:" + port);
    }
}
