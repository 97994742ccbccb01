// Stand-in for the app's content server (the site behind the start URL), for runs on this machine:
// it serves the files of a folder (by default the sample site in stubs/site/) by path, with the
// content type of each file's extension; a query string is ignored.
package runserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ContentServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File site = new File(args.length > 1 ? args[1] : "stubs/site");
        start(port, site);
        System.out.println("Content server on http://127.0.0.1:" + port + " serving " + site.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1:port. */
    public static HttpServer start(int port, final File site) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", files(site));
        server.start();
        return server;
    }

    /** Answers each path with the file under site, or 404. */
    public static HttpHandler files(final File site) {
        return exchange -> {
            File file = new File(site, exchange.getRequestURI().getPath().substring(1));
            boolean inside = file.getCanonicalPath().startsWith(site.getCanonicalPath() + File.separator);
            if (inside && file.isFile()) {
                reply(exchange, 200, typeOf(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    static String typeOf(String name) {
        return name.endsWith(".xml") ? "application/xml; charset=utf-8"
                : name.endsWith(".css") ? "text/css; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".json") ? "application/json"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
