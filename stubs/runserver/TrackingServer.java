// Stand-in for the Piwik (Matomo) tracking server, for runs on this machine: it accepts the hits
// that the tracker sends with HTTP GET to /piwik.php, keeps their parameters in memory and prints
// each hit (site id, action name or event, page URL).
package runserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TrackingServer {

    /** Parameters of the hits received so far, oldest first. */
    public static final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        start(port);
        System.out.println("Tracking server on http://127.0.0.1:" + port + "/piwik.php");
    }

    /** Starts the server on 127.0.0.1:port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/piwik.php", exchange -> {
            Map<String, String> hit = new LinkedHashMap<>();
            // Body ignored; Matomo also reads POST body parameters.
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                hit.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            if (hit.get("idsite") == null || !"1".equals(hit.get("rec"))) {
                ContentServer.reply(exchange, 400, "text/plain", "idsite and rec=1 needed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            hits.add(hit);
            System.out.println("Tracking hit: site " + hit.get("idsite")
                    + (hit.containsKey("e_c") ? " event " + hit.get("e_c") + "/" + hit.get("e_a") + "/" + hit.get("e_n")
                    : " view \"" + hit.get("action_name") + "\"") + " " + hit.get("url"));
            // Always 204; Matomo returns a GIF image unless send_image=0.
            ContentServer.reply(exchange, 204, "text/plain", new byte[0]);
        });
        server.start();
        return server;
    }
}
