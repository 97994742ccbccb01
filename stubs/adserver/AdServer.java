package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the video-ad service that com.bralerel.videoadlib talks to, for runs on this
 * machine. It serves the settings, the playlist and the media files from a data folder
 * (setting.json, playlist.json, media/...) and accepts the statistics the app posts, keeping them
 * in memory and printing each batch.
 */
public final class AdServer {

    /** Statistics bodies received so far, oldest first. */
    public static final List<String> statistics = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/adserver/data");
        start(port, data);
        System.out.println("Ad server on http://127.0.0.1:" + port + " serving " + data.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1:port; port 0 picks a free one (see getAddress()). */
    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/api/video/statistics") && exchange.getRequestMethod().equals("POST")) {
                    String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    statistics.add(body);
                    System.out.println("Ad statistics: " + body);
                    reply(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/api/playlist/setting")) {
                    serve(exchange, new File(data, "setting.json"), "{\"error\":\"No setting found\"}");
                } else if (path.equals("/api/video/playlist")) {
                    serve(exchange, new File(data, "playlist.json"), "{\"error\":\"No playlist found\"}");
                } else {
                    File file = new File(data, path.substring(1));
                    boolean inside = file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator);
                    serve(exchange, inside ? file : new File(data, "missing"), "{\"error\":\"Not found\"}");
                }
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, File file, String notFound) throws IOException {
        if (file.isFile()) {
            String name = file.getName();
            String type = name.endsWith(".json") ? "application/json"
                    : name.endsWith(".html") ? "text/html"
                    : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 404, "application/json", notFound.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
