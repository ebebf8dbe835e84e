/*
 * Stand-in for the app catalog that fetchAppList posts to: a small HTTP server on 127.0.0.1 that
 * answers with the apps in apps.json beside it and serves their images from this folder.
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogServer {

    static final Path DIR = Paths.get("stubs", "catalog");

    private final HttpServer server;
    /** This server's address, and the catalog's, for AppSettings.catalogUrl. */
    public final String base, url;

    public CatalogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        url = base + "/play/admin/json-special-app-list.php";
        server.createContext("/play/admin/json-special-app-list.php", exchange -> {
            String apps = new String(Files.readAllBytes(DIR.resolve("apps.json")), StandardCharsets.UTF_8);
            String body = "{\"success\":true,\"shareapplist\":" + apps.replace("{base}", base) + "}";
            send(exchange, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img/", exchange -> {
            Path name = Paths.get(exchange.getRequestURI().getPath()).getFileName();
            send(exchange, Files.readAllBytes(DIR.resolve(name)));
        });
        server.start();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
