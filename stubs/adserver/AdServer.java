// Stand-in for the video-ad service that com.bralerel.videoadlib talks to, for runs on this machine:
// it serves the settings, the playlist and the media files from a data folder (setting.json,
// playlist.json, media/...) and accepts the statistics the app posts, keeping them in memory and
// printing each batch.
package adserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import runserver.ContentServer;

public final class AdServer {

    /** Statistics bodies received so far, oldest first. */
    public static final List<String> statistics = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/adserver/data");
        start(port, data);
        System.out.println("Ad server on http://127.0.0.1:" + port + " serving " + data.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1:port; paths other than the API are files of the data folder. */
    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final HttpHandler files = ContentServer.files(data);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/video/statistics") && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                statistics.add(body);
                System.out.println("Ad statistics: " + body);
                ContentServer.reply(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/playlist/setting") || path.equals("/api/video/playlist")) {
                String name = path.endsWith("setting") ? "setting" : "playlist";
                File file = new File(data, name + ".json");
                if (file.isFile()) {
                    ContentServer.reply(exchange, 200, "application/json", Files.readAllBytes(file.toPath()));
                } else {
                    ContentServer.reply(exchange, 404, "application/json",
                            ("{\"error\":\"No " + name + " found\"}").getBytes(StandardCharsets.UTF_8));
                }
            } else {
                files.handle(exchange);
            }
        });
        server.start();
        return server;
    }
}
