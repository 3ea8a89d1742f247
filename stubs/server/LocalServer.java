/*
 * Stand-in for the upload and report servers: a small local HTTP server.
 * POST /nos?bucket=B&object=O&offset=N&complete=true|false with header x-nos-token writes the body at offset N of
 * DIR/B/O (refused with 403 without a token); POST /report appends the body as one line to DIR/reports.log.
 * Start: java stubs/server/LocalServer.java [port, default 8090] [DIR, default server-data]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class LocalServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                Paths.get(args.length > 1 ? args[1] : "server-data"));
        System.out.println("listening on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts the server on loopback; port 0 takes a free port. */
    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/nos", exchange -> answer(exchange, upload(exchange, dir)));
        server.createContext("/report", exchange -> {
            Files.createDirectories(dir);
            byte[] line = (new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .replace("\n", " ") + "\n").getBytes(StandardCharsets.UTF_8);
            synchronized (LocalServer.class) {
                Files.write(dir.resolve("reports.log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            answer(exchange, 200);
        });
        server.start();
        return server;
    }

    private static int upload(HttpExchange exchange, Path dir) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String token = exchange.getRequestHeaders().getFirst("x-nos-token");
        if (token == null || token.isEmpty()) return 403;
        if (query.get("bucket") == null || query.get("object") == null || query.get("offset") == null) return 400;
        Path target = dir.resolve(query.get("bucket")).resolve(query.get("object")).normalize();
        if (!target.startsWith(dir.normalize())) return 400;
        Files.createDirectories(target.getParent());
        long offset = Long.parseLong(query.get("offset"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        try (RandomAccessFile file = new RandomAccessFile(target.toFile(), "rw")) {
            file.seek(offset);
            file.write(body);
            if ("true".equals(query.get("complete"))) file.setLength(offset + body.length);
        }
        return 200;
    }

    private static void answer(HttpExchange exchange, int code) throws IOException {
        byte[] body = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
